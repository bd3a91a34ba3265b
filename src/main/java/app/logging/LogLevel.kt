package app.logging

/**
 * Severity of a log event, from the most verbose to the most severe; loggers compare levels by
 * this order.
 */
enum class LogLevel {
    TRACE,
    DEBUG,
    INFO,
    WARN,
    ERROR
}
