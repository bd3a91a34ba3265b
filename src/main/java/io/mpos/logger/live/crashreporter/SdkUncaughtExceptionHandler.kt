/*
 * Logs any uncaught exception to the live log sink with its message, stack trace, class name and
 * thread name. It then schedules a delayed flush of the logs to the server on a background
 * coroutine. Last, it passes the exception on to the default handler that was installed before it.
 * register() captures the current default handler before replacing it, so the earlier handler
 * still runs after this one.
 */
package io.mpos.logger.live.crashreporter

import io.mpos.logger.live.MposLoggerUtils
import io.mpos.logger.live.liveLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import app.logging.LogSink

class SdkUncaughtExceptionHandler(
    private val oldHandler: Thread.UncaughtExceptionHandler?, private val liveLogger: LogSink
) : CoroutineScope by CoroutineScope(SupervisorJob().plus(Dispatchers.Default)),
    Thread.UncaughtExceptionHandler {

    companion object {
        private const val FLUSH_DELAY_MS = 200L

        /**
         * Each call wraps whatever default handler is current, so calling it twice chains two
         * instances and logs every crash twice.
         */
        fun register() {
            val oldHandler = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler(
                SdkUncaughtExceptionHandler(
                    oldHandler, liveLogger(SdkUncaughtExceptionHandler::class)
                )
            )
        }
    }

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            val metadata = buildMap {
                val msg = throwable.message
                // The message entry is left out when the throwable has no message, but the other
                // three entries are always added.
                if(msg != null) {
                    put("exceptionMessage", msg)
                }
                put("stacktrace", throwable.stackTraceToString())
                put("exceptionClass", throwable.javaClass.canonicalName)
                put("threadName", thread.name)
            }
            liveLogger.error(throwable.toString(), metadata)

            /*
              Flush the logged crash to the server on a separate coroutine after a short delay
             */
            launch {
                delay(FLUSH_DELAY_MS)
                MposLoggerUtils.flushLogsToServer()
            }
        } finally {
            /* propagate the original exception to whatever handler was present before */
            oldHandler?.uncaughtException(thread, throwable)
        }
    }
}
