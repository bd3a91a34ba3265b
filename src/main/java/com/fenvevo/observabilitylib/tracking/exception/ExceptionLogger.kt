package com.fenvevo.observabilitylib.tracking.exception

/**
 * Sends exceptions to the observability backend.
 */
interface ExceptionLogger {
    fun logExceptionSupport(exception: LogException)
}
