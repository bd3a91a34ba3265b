/*
 * Log record whose timestamp defaults to creation time in epoch milliseconds.
 */
package app.logging

data class LogEvent(
    val timestamp: Long = System.currentTimeMillis(),
    val message: String,
    val source: String,
    val logLevel: LogLevel,
    val metadata: Map<String, Any?> = emptyMap(),
)
