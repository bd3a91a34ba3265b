package com.fenvevo.observabilitylib.tracking.exception

/**
 * A caught exception to report, optionally under a name.
 */
data class LogException(
    val name: String? = null,
    val exception: Throwable,
)
