package com.fenvevo.observabilitylib.tracking.event

import com.fenvevo.observabilitylib.core.LogParameterValue

/**
 * A named event with its tags; logged at INFO unless another level is given.
 */
data class LogEvent(
    val name: String,
    val tags: Map<String, LogParameterValue>,
    val level: LogLevel = LogLevel.INFO,
)
