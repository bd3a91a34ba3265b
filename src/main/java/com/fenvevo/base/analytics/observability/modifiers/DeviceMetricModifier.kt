/*
 * Supplies metrics with the coarse device parameters from the two-argument baseInfo overload: OS
 * type, phone or tablet kind and major OS version, computed lazily once and cached.
 */
package com.fenvevo.base.analytics.observability.modifiers

import android.content.Context
import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.MetricModifier
import javax.inject.Inject
import javax.inject.Provider

internal class DeviceMetricModifier @Inject constructor(
    private val deviceInformation: Provider<DeviceInformation>,
    private val context: Context,
) : MetricModifier {
    override val parameters: Map<String, LogParameterValue> by lazy {
        baseInfo(deviceInformation.get(), context)
    }
}
