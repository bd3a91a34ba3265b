package com.fenvevo.observabilitylib.core.modifier

import com.fenvevo.observabilitylib.core.LogParameterValue

/**
 * Adds its parameters to every trace that is logged.
 */
interface TraceModifier {
    val parameters: Map<String, LogParameterValue>
}
