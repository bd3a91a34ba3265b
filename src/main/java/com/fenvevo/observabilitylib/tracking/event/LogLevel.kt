package com.fenvevo.observabilitylib.tracking.event

/**
 * Severity of a logged event.
 */
enum class LogLevel {
    INFO,
    ERROR,
}
