/*
 * Supplies metrics with the app parameters from baseInfo: app version, app id and service name.
 * Device information is fetched from its provider only on first access, then cached.
 */
package com.fenvevo.base.analytics.observability.modifiers

import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.MetricModifier
import javax.inject.Inject
import javax.inject.Provider

internal class AppMetricModifier @Inject constructor(
    private val deviceInformation: Provider<DeviceInformation>,
) : MetricModifier {
    override val parameters: Map<String, LogParameterValue> by lazy {
        baseInfo(deviceInformation.get())
    }
}
