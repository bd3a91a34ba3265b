/*
 * Attaches merchant and environment parameters to exceptions, events and traces: the baseInfo
 * entries built from the environment handler and user details, plus the merchant code and business
 * category code.
 */
package com.fenvevo.base.analytics.observability.modifiers

import com.fenvevo.base.analytics.observability.observabilityStringValueOrEmpty
import com.fenvevo.base.common.config.UserDetailsProvider
import com.fenvevo.base.common.environment.EnvironmentHandler
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.EventModifier
import com.fenvevo.observabilitylib.core.modifier.ExceptionModifier
import com.fenvevo.observabilitylib.core.modifier.TraceModifier
import javax.inject.Inject
import javax.inject.Provider

internal class MerchantEnvironmentModifier @Inject constructor(
    private val userDetailsProvider: Provider<UserDetailsProvider>,
    private val environmentHandler: Provider<EnvironmentHandler>,
) : ExceptionModifier, EventModifier, TraceModifier {
    /**
     * A getter rather than lazy, so every read fetches fresh provider values. Both code keys are
     * in every map whatever the codes hold, since their values go through
     * observabilityStringValueOrEmpty.
     */
    override val parameters: Map<String, LogParameterValue>
        get() = baseInfo(environmentHandler.get(), userDetailsProvider.get()) +
            mapOf(
                "sumup.merchant.code" to userDetailsProvider.get().merchantCode.observabilityStringValueOrEmpty(),
                "sumup.merchant.mcc" to
                    userDetailsProvider.get().businessCategoryCode.observabilityStringValueOrEmpty(),
            )
}
