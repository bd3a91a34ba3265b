/*
 * Parses a reader's reply to a receipt block transfer while it is being constructed, turning raw
 * bytes into typed status enums. The constructor runs parseResponse, which drops a 5-byte header,
 * reads a 2-byte command status from the payload start and a 2-byte endpoint status at payload
 * offset 4. The command status is always set; the endpoint status goes to soloPrinterStatus for
 * EndBlock and printingStatus for DataBlock, leaving the other null. Codes with no matching enum
 * entry are logged and mapped to GENERIC_ERROR or UNKNOWN rather than failing.
 */
package com.fenvevo.reader.core.pinplus.model

import app.message.ReceiptCommand
import app.printer.result.DeviceStatusCode
import app.printer.result.JobStatusCode
import app.printer.result.TransferCommandStatusCode
import com.fenvevo.reader.core.model.ReaderResponse
import logging.Logger
import util.HexUtils
import javax.inject.Inject

internal class TransferCommandResponse @Inject constructor(
    private val action: ReceiptCommand.Block,
    readerResponse: ReaderResponse,
) {

    /**
     * Assigned in the init block via findCommandStatus, which never returns null, so it is set
     * before any caller can read it.
     */
    lateinit var secppCommandStatus: TransferCommandStatusCode
        private set

    var soloPrinterStatus: DeviceStatusCode? = null
        private set

    var printingStatus: JobStatusCode? = null
        private set

    /**
     * Must stay declared above the init block, since property initializers run in order and
     * parseResponse reads it during construction.
     */
    private val timeout: Lazy<Int> = lazy(TimeoutSupplier)

    init {
        parseResponse(readerResponse.bytes)
    }

    private fun parseResponse(message: ByteArray) {
        HexUtils.validate(message, false)
        val payload = extractPayload(message)
        secppCommandStatus = findCommandStatus(parseStatusCode(payload))
        val endpointStatus = parseEndpointStatus(payload)
        // Only one of the two endpoint fields is filled per response; the other stays null.
        when (action) {
            is ReceiptCommand.Block.EndBlock -> soloPrinterStatus = findSoloPrinterStatus(endpointStatus)
            is ReceiptCommand.Block.DataBlock -> printingStatus = findPrintingStatus(endpointStatus)
        }
    }

    /**
     * Removes the header including the command code and returns just the payload
     */
    private fun extractPayload(bytes: ByteArray): ByteArray = bytes.copyOfRange(getTimeout(), bytes.size)

    private fun getTimeout(): Int = this.timeout.value

    /**
     * Reads payload bytes 0-1, i.e. message bytes 5-6; a payload under 2 bytes makes copyOfRange
     * throw from the constructor.
     */
    private fun parseStatusCode(message: ByteArray): Int =
        HexUtils.bytesToInt(message.copyOfRange(0, STATUS_CODE_LENGTH_BYTES))

    /**
     * Parses status code of the endpoint.
     */
    private fun parseEndpointStatus(message: ByteArray): Int {
        // Needs at least 6 payload bytes (11 in the full message); e.g. an 11-byte message yields
        // status from message bytes 9-10, while a shorter one returns -1, which then goes through
        // the normal lookup and fallback.
        if (message.size < THERMAL_ENDPOINT_STATUS_CODE_OFFSET_BYTES + THERMAL_ENDPOINT_STATUS_CODE_LENGTH_BYTES) {
            Logger.warn("Message too short to parse endpoint status. Returning -1.")
            return -1
        }
        return HexUtils.bytesToInt(
            message.copyOfRange(THERMAL_ENDPOINT_STATUS_CODE_OFFSET_BYTES, THERMAL_ENDPOINT_STATUS_CODE_OFFSET_BYTES + THERMAL_ENDPOINT_STATUS_CODE_LENGTH_BYTES)
        )
    }

    /**
     * Linear search over all entries; if two entries shared a code, the first declared would win.
     */
    private fun findCommandStatus(status: Int): TransferCommandStatusCode {
        var result = TransferCommandStatusCode.values().firstOrNull { commandStatusCode ->
            commandStatusCode.code == status
        }
        if (result == null) {
            Logger.warn("Unable to retrieve transfer command status code [ ${formatStatusCode(status)} ]. Falling back to ${TransferCommandStatusCode.GENERIC_ERROR}")
        }
        result = result ?: TransferCommandStatusCode.GENERIC_ERROR

        return result
    }

    private fun findSoloPrinterStatus(status: Int): DeviceStatusCode {
        var result = DeviceStatusCode.values().firstOrNull {
            it.code == status
        }

        if (result == null) {
            Logger.warn("Unable to retrieve solo printer status code [ ${formatStatusCode(status)} ]. Falling back to ${DeviceStatusCode.UNKNOWN}")
        }
        result = result ?: DeviceStatusCode.UNKNOWN

        return result
    }

    /**
     * Negative values such as the -1 sentinel print in decimal, others as hex.
     */
    private fun formatStatusCode(status: Int) = if (status < 0) status.toString() else HexUtils.intToHexString(status)

    private fun findPrintingStatus(status: Int): JobStatusCode {
        var result = JobStatusCode.values().firstOrNull { jobStatusCode ->
            jobStatusCode.code == status
        }
        if (result == null) {
            Logger.warn("Unable to retrieve printing status code [ ${formatStatusCode(status)} ]. Falling back to ${JobStatusCode.UNKNOWN}")
        }
        result = result ?: JobStatusCode.UNKNOWN

        return result
    }

    private object TimeoutSupplier : () -> Int {
        override fun invoke(): Int = HEADER_LENGTH_BYTES
    }

    private companion object {
        const val HEADER_LENGTH_BYTES = 5
        /**
         * Offset 4 leaves payload bytes 2-3 unread by this class.
         */
        const val THERMAL_ENDPOINT_STATUS_CODE_OFFSET_BYTES = 4
        const val THERMAL_ENDPOINT_STATUS_CODE_LENGTH_BYTES = 2

        const val STATUS_CODE_LENGTH_BYTES = 2
    }
}
