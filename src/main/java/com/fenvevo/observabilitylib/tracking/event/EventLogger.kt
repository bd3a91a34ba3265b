package com.fenvevo.observabilitylib.tracking.event

/**
 * Sends events to the observability backend.
 */
interface EventLogger {
    fun logEventSupport(event: LogEvent)
}
