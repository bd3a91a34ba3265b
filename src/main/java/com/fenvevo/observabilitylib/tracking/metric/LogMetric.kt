package com.fenvevo.observabilitylib.tracking.metric

import com.fenvevo.observabilitylib.core.LogParameterValue

/**
 * One count of the named metric, with its labels.
 */
data class LogMetric(
    val name: String,
    val tags: Map<String, LogParameterValue>,
)
