/*
 * Builds one LogEvent per log call, with the name as source, and passes it to the consumer.
 */
package app.logging

open class Logger2(
    open val name: String,
    private val consumer: EventConsumer
) : LogSink {
    override fun log(level: LogLevel, message: String, metadata: Map<String, Any?>) {
        // Timestamp is left to its default, the call time.
        val event = LogEvent(
            message = message,
            source = name,
            logLevel = level,
            metadata = metadata
        )
        consumer.consume(event)
    }
}
