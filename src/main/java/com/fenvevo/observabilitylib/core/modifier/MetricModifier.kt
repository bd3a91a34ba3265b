package com.fenvevo.observabilitylib.core.modifier

import com.fenvevo.observabilitylib.core.LogParameterValue

/**
 * Adds its parameters to every metric that is logged.
 */
interface MetricModifier {
    val parameters: Map<String, LogParameterValue>
}
