/*
 * Tags every exception report with an is_exception flag set to true; the map is built on first
 * access and then reused.
 */
package com.fenvevo.base.analytics.observability.modifiers

import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.ExceptionModifier
import javax.inject.Inject

internal class AppExceptionModifier @Inject constructor() : ExceptionModifier {
    override val parameters: Map<String, LogParameterValue> by lazy {
        mapOf(
            "is_exception" to LogParameterValue.BooleanLiteral(true),
        )
    }
}
