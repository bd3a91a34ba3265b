/*
 * Formats raw accessory traffic as hex for the log. Outgoing payloads get a ">>>>>" marker and a
 * command name looked up per accessory family, and incoming payloads get only a "<<<<<" marker.
 * Below TRACE or DEBUG verbosity, or with no logger, the line goes to info level, and payloads
 * over 24 bytes are cut to their first 24 bytes plus the total size.
 */
package io.mpos.shared.accessories.debug

import app.logging.LogLevel
import io.mpos.accessories.AccessoryFamily
import io.mpos.logger.Logger
import io.mpos.logger.logInfo
import io.mpos.specs.helper.ByteHelper

object AccessoryDataLogger {

    @JvmStatic
    fun logOutgoingData(data: ByteArray, accessoryFamily: AccessoryFamily) {
        if (Logger.logger?.verbosity == LogLevel.TRACE || Logger.logger?.verbosity == LogLevel.DEBUG) {
            prettyPrintOutgoing(data, accessoryFamily)
        } else {
            // In this branch shouldLimit is true, so a 100-byte command prints as its first 24
            // bytes in hex followed by "... (100 bytes)".
            logInfo("AbstractAccessory", prettyPrintOutgoing(data, accessoryFamily))
        }
    }

    @JvmStatic
    fun logOutgoingStreamData(data: ByteArray) {
        val message = ">>>>> [STREAM] ${data.size} bytes"
        if (Logger.logger?.verbosity == LogLevel.TRACE || Logger.logger?.verbosity == LogLevel.DEBUG) {
            // ignore
        } else {
            // Only the byte count is logged for stream data, never its contents.
            logInfo("AbstractAccessory", message)
        }
    }

    @JvmStatic
    fun onIncomingData(data: ByteArray?) {
        // Null and empty input both take the else branch, so the non-null assertions below only
        // ever see data with at least one byte.
        if ((data?.size ?: 0) > 0) {
            if (Logger.logger?.verbosity == LogLevel.TRACE || Logger.logger?.verbosity == LogLevel.DEBUG) {
                prettyPrintIncoming(data!!)
            } else {
                logInfo("AbstractAccessory", prettyPrintIncoming(data!!))
            }
        } else {
            logInfo("AbstractAccessory", "got 0 data")
        }
    }

    private fun prettyPrintIncoming(data: ByteArray): String {
        val rawData = if (data.size > 24 && shouldLimit()) {
            "${ByteHelper.toHexShortString(data.copyOfRange(0, 24))} ... (${data.size} bytes)"
        } else {
            ByteHelper.toHexShortString(data)
        }
        return "<<<<< $rawData"
    }

    private fun prettyPrintOutgoing(data: ByteArray, accessoryFamily: AccessoryFamily): String {
        val message = if (data.size > 24 && shouldLimit()) {
            val commandCode = ByteHelper.toHexShortString(data.copyOfRange(0, 24))
            "[${commandCode.asCommandName(accessoryFamily)}] $commandCode ... (${data.size} bytes)"
        } else {
            val commandCode = ByteHelper.toHexShortString(data)
            "[${commandCode.asCommandName(accessoryFamily)}] $commandCode"
        }
        return ">>>>> $message"
    }

    private fun String.asCommandName(accessoryFamily: AccessoryFamily): String {
        // The name is looked up in the printed hex text after its first six characters, and
        // families other than these two get UNKNOWN_COMMAND.
        val parsedName = when (accessoryFamily) {
            AccessoryFamily.MIURA_MPI -> this.substring(6).asMiuraCommandName()
            AccessoryFamily.VERIFONE_VIPA -> this.substring(6).asVipaCommandName()
            else -> UNKNOWN_COMMAND
        }
        return parsedName
    }

    // Output is shortened unless the logger runs at TRACE or DEBUG verbosity
    private fun shouldLimit(): Boolean {
        // With no logger installed, both comparisons are true, so output is limited.
        return Logger.logger?.verbosity != LogLevel.TRACE && Logger.logger?.verbosity != LogLevel.DEBUG
    }
}
