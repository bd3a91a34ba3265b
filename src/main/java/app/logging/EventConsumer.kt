package app.logging

/**
 * Takes log events, e.g. a logger, a buffer or the event bus.
 */
fun interface EventConsumer {
    fun consume(event: LogEvent)
}
