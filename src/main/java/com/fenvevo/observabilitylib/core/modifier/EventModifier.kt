package com.fenvevo.observabilitylib.core.modifier

import com.fenvevo.observabilitylib.core.LogParameterValue

/**
 * Adds its parameters to every event that is logged.
 */
interface EventModifier {
    val parameters: Map<String, LogParameterValue>
}
