package com.fenvevo.observabilitylib.core

/**
 * Value of a parameter attached to a logged event, metric, exception or trace.
 */
sealed class LogParameterValue {
    data class StringLiteral(val value: String) : LogParameterValue()
    data class BooleanLiteral(val value: Boolean) : LogParameterValue()
    data class IntLiteral(val value: Int) : LogParameterValue()

    /**
     * The parameter is sent without a value.
     */
    object Empty : LogParameterValue()
}
