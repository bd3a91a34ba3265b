/*
 * Logging contract in which info and error only delegate to log with a fixed level.
 */
package app.logging

interface LogSink {
    fun log(level: LogLevel, message: String, metadata: Map<String, Any?>)
    fun info(message: String, metadata: Map<String, Any?>) = log(LogLevel.INFO, message, metadata)
    fun error(message: String, metadata: Map<String, Any?>) = log(LogLevel.ERROR, message, metadata)
}
