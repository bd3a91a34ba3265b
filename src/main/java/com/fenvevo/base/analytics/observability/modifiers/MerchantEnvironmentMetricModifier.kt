/*
 * Supplies metrics with the merchant and environment parameters from the baseInfo overload that
 * takes the environment handler and user details. The getter resolves both providers and rebuilds
 * the map on every read, so the current user and environment are reflected.
 */
package com.fenvevo.base.analytics.observability.modifiers

import com.fenvevo.base.common.config.UserDetailsProvider
import com.fenvevo.base.common.environment.EnvironmentHandler
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.MetricModifier
import javax.inject.Inject
import javax.inject.Provider

internal class MerchantEnvironmentMetricModifier @Inject constructor(
    private val userDetailsProvider: Provider<UserDetailsProvider>,
    private val environmentHandler: Provider<EnvironmentHandler>,
) : MetricModifier {
    override val parameters: Map<String, LogParameterValue>
        get() = baseInfo(environmentHandler.get(), userDetailsProvider.get())
}
