/*
 * Prints each event to stdout as "[verbosity] tag: message", where verbosity is this logger's own
 * setting, followed by the stack trace when the event has one.
 */
package io.mpos.logger

import app.logging.LogEvent
import app.logging.LogLevel
import app.logging.stacktrace

class DefaultLogger(level: LogLevel) : Logger(level) {
    override fun consume(event: LogEvent) {
        println("[$verbosity] ${event.source}: ${event.message}")
        event.stacktrace?.apply {
            println(this)
        }
    }
}
