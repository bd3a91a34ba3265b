/*
 * Builds the app-level parameters attached to events, exceptions and traces: the baseInfo entries
 * plus the numeric build version. The map is computed once on first read, so the device
 * information seen at that moment stays fixed for this object's lifetime.
 */
package com.fenvevo.base.analytics.observability.modifiers

import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.EventModifier
import com.fenvevo.observabilitylib.core.modifier.ExceptionModifier
import com.fenvevo.observabilitylib.core.modifier.TraceModifier
import javax.inject.Inject
import javax.inject.Provider

internal class AppModifier @Inject constructor(
    private val deviceInformation: Provider<DeviceInformation>,
) : EventModifier, ExceptionModifier, TraceModifier {
    override val parameters: Map<String, LogParameterValue> by lazy {
        baseInfo(deviceInformation.get()) +
            mapOf(
                "sumup.app.build_version" to
                    LogParameterValue.IntLiteral(deviceInformation.get().appVersionCode),
            )
    }
}

/**
 * Also used by AppMetricModifier. The service name is a fixed string, while version and id come
 * from DeviceInformation.
 */
internal fun baseInfo(deviceInformation: DeviceInformation): Map<String, LogParameterValue> {
    return mapOf(
        "sumup.app.version" to LogParameterValue.StringLiteral(deviceInformation.appVersionName),
        "sumup.app.id" to LogParameterValue.StringLiteral(deviceInformation.bundleIdentifier),
        "service.name" to LogParameterValue.StringLiteral("merchant-app"),
    )
}
