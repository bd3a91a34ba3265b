package com.fenvevo.base.analytics.observability

import com.fenvevo.observabilitylib.core.LogParameterValue

/**
 * The string as a parameter value; a null or empty string is sent as Empty.
 */
fun String?.observabilityStringValueOrEmpty(): LogParameterValue =
    if (isNullOrEmpty()) LogParameterValue.Empty else LogParameterValue.StringLiteral(this)
