/*
 * Passes each event to every wrapped logger's consume. Its TRACE level lets all events through,
 * and the children's own verbosity is never checked.
 */
package io.mpos.logger

import app.logging.LogEvent
import app.logging.LogLevel

internal class LoggerComposition(
    private val loggers: List<Logger>
) : Logger(LogLevel.TRACE) {
    override fun consume(event: LogEvent) {
        loggers.forEach { logger -> logger.consume(event) }
    }
}
