/*
 * Base class for LogEvent consumers that filters by level and builds the events. The
 * trace/debug/info/warn/error shorthands pass through logNow into log. log drops anything below
 * verbosity, packs an optional throwable into metadata and hands the event to the subclass's
 * consume. The static logger field holds the single instance that the top-level helpers and Log
 * use; the companion init installs a DefaultLogger at INFO, so the field is non-null until
 * something assigns null.
 */
package io.mpos.logger

import app.logging.EventConsumer
import app.logging.LogEvent
import app.logging.LogLevel

abstract class Logger(open val verbosity: LogLevel) : EventConsumer {

    companion object {
        @JvmStatic
        var logger: Logger? = null

        init {
            logger = DefaultLogger(LogLevel.INFO)
        }
    }

    abstract override fun consume(event: LogEvent)

    private fun logLazy(
        tag: String,
        messageBlock: () -> String,
        throwable: Throwable?,
        level: LogLevel
    ) = logNow(tag, messageBlock(), throwable, level)

    private fun logNow(
        tag: String,
        message: String,
        throwable: Throwable?,
        level: LogLevel
    ) {
        log(
            tag = tag,
            message = message,
            throwable = throwable,
            level = level
        )
    }

    fun log(
        tag: String,
        message: String,
        throwable: Throwable?,
        level: LogLevel
    ) {
        // Levels compare by their declared order: with verbosity INFO, a DEBUG call returns here
        // and consume is never reached.
        if (level < verbosity) return

        // With a throwable, metadata carries its full stack trace text and its class description
        // (e.g. "class java.lang.IllegalStateException"); without one, metadata is an empty map.
        val metadata = throwable?.let {
            mapOf(
                "stacktrace" to throwable.stackTraceToString(),
                "exceptionMessage" to it::class.java.toString(),
            )
        } ?: mapOf()

        val event = LogEvent(
            source = tag,
            message = message,
            logLevel = level,
            metadata = metadata)

        consume(event)
    }


    fun trace(tag: String, messageBlock: () -> String) = logLazy(tag = tag, messageBlock = messageBlock, throwable = null, level = LogLevel.TRACE)
    fun trace(tag: String, message: String) = logNow(tag = tag, message = message, throwable = null, level = LogLevel.TRACE)

    fun debug(tag: String, messageBlock: () -> String) = logLazy(tag = tag, messageBlock = messageBlock, throwable = null, level = LogLevel.DEBUG)
    fun debug(tag: String, message: String) = logNow(tag = tag, message = message, throwable = null, level = LogLevel.DEBUG)

    fun info(tag: String, messageBlock: () -> String) = logLazy(tag = tag, messageBlock = messageBlock, throwable = null, level = LogLevel.INFO)
    fun info(tag: String, message: String) = logNow(tag = tag, message = message, throwable = null, level = LogLevel.INFO)

    fun warn(tag: String, messageBlock: () -> String) = logLazy(tag = tag, messageBlock = messageBlock, throwable = null, level = LogLevel.WARN)
    fun warn(tag: String, message: String, throwable: Throwable? = null) = logNow(tag = tag, message = message, throwable = throwable, level = LogLevel.WARN)

    fun error(tag: String, throwable: Throwable?, messageBlock: () -> String) = logLazy(tag = tag, messageBlock = messageBlock, throwable = throwable, level = LogLevel.ERROR)
    fun error(tag: String, message: String, throwable: Throwable? = null) = logNow(tag = tag, message = message, throwable = throwable, level = LogLevel.ERROR)
}
