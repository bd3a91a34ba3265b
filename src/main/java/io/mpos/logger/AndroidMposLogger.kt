/*
 * Writes events to Android's logcat. Each message is split into pieces of at most 4000 characters,
 * and each piece is sent at the android.util.Log priority that matches the event's level.
 */
package io.mpos.logger

import app.logging.LogEvent
import app.logging.LogLevel

internal class AndroidMposLogger(level: LogLevel) : Logger(level) {

    companion object {
        private const val ANDROID_MAX_LINE_LENGTH = 4000
    }

    private fun logNow(event: LogEvent, message: String) {
        // Levels other than the five listed fall into the empty branch and are dropped.
        when (event.logLevel) {
            LogLevel.TRACE -> android.util.Log.v(event.source, message)
            LogLevel.DEBUG -> android.util.Log.d(event.source, message)
            LogLevel.INFO -> android.util.Log.i(event.source, message)
            LogLevel.WARN -> android.util.Log.w(event.source, message)
            LogLevel.ERROR -> android.util.Log.e(event.source, message)
            else -> {}
        }
    }

    /**
     * For example, a 9000-character message goes out as pieces of 4000, 4000 and 1000 under the
     * same tag and level; an empty message yields no chunks and logs nothing.
     */
    override fun consume(event: LogEvent) {
        // Android's logger clips lines longer than 4000 characters, so the message is logged in chunks
        event.message
            .chunked(ANDROID_MAX_LINE_LENGTH)
            .forEach { message ->
                logNow(event, message)
            }
    }
}
