package io.mpos.logger

import io.mpos.specs.helper.EnDecodeHelper
import app.logging.LogLevel

/**
 * These are the Java-facing entry points. Each returns null when no global logger is set.
 */
object Log {
    @JvmStatic
    @JvmOverloads
    fun e(tag: String?, msg: String?, exception: Throwable? = null): Unit? {
        // A null tag or message becomes the text "null" through toString rather than being
        // rejected.
        return logError(tag.toString(), msg.toString(), exception)
    }

    @JvmStatic
    fun t(tag: String?, msg: String?): Unit? {
        return logTrace(tag.toString(), msg.toString())
    }

    @JvmStatic
    @JvmOverloads
    fun w(tag: String?, msg: String?, exception: Throwable? = null): Unit? {
        return logWarn(tag.toString(), msg.toString(), exception)
    }

    @JvmStatic
    fun d(tag: String?, msg: String?): Unit? {
        return logDebug(tag.toString(), msg.toString())
    }

    // The bytes are converted, but nothing is passed on to the logger.
    @JvmStatic
    fun t(tag: String?, msg: String?, bytes: ByteArray?) {
        if (bytes != null && bytes.isNotEmpty()) {
            EnDecodeHelper.fromHex(bytes)
        }
    }

    @JvmStatic
    fun i(tag: String?, msg: String?): Unit? {
        return logInfo(tag.toString(), msg.toString())
    }

    /**
     * Installs the Android logger at the level of an android.util.Log priority: VERBOSE (2) for
     * TRACE up to ERROR (6); higher priorities log errors only.
     */
    @JvmStatic
    fun setLogLevel(logLevel: Int) {
        val levels = LogLevel.values()
        Logger.logger = AndroidMposLogger(levels[(logLevel - android.util.Log.VERBOSE).coerceIn(0, levels.size - 1)])
    }

    @JvmStatic
    fun level(): LogLevel {
        // This falls back to ERROR when no logger is set.
        return Logger.logger?.verbosity ?: LogLevel.ERROR
    }
}
