/*
 * Attaches device parameters to events, exceptions and traces. The coarse baseInfo entries are
 * merged with device id, model, manufacturer, preferred ABI and full OS version into one lazily
 * built map that stays fixed once computed. The ABI value goes through
 * observabilityStringValueOrEmpty rather than a plain string literal.
 */
package com.fenvevo.base.analytics.observability.modifiers

import android.content.Context
import com.fenvevo.base.analytics.observability.observabilityStringValueOrEmpty
import com.fenvevo.base.common.R
import com.fenvevo.base.common.config.model.DeviceInformation
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.modifier.EventModifier
import com.fenvevo.observabilitylib.core.modifier.ExceptionModifier
import com.fenvevo.observabilitylib.core.modifier.TraceModifier
import javax.inject.Inject
import javax.inject.Provider

internal class DeviceModifier @Inject constructor(
    private val deviceInformation: Provider<DeviceInformation>,
    private val context: Context,
) : EventModifier, ExceptionModifier, TraceModifier {
    override val parameters: Map<String, LogParameterValue> by lazy {
        // With map plus, a right-hand key would replace the same key from baseInfo; none of these
        // keys overlap, so all eight entries survive.
        baseInfo(deviceInformation.get(), context) +
            mapOf(
                "device.id" to LogParameterValue.StringLiteral(deviceInformation.get().deviceId),
                "device.model.identifier" to LogParameterValue.StringLiteral(deviceInformation.get().deviceModel),
                "device.manufacturer" to LogParameterValue.StringLiteral(deviceInformation.get().deviceManufacturer),
                "device.supported_abis" to deviceInformation.get().preferredAbi.observabilityStringValueOrEmpty(),
                "os.version" to
                    LogParameterValue.StringLiteral(deviceInformation.get().systemVersion),
            )
    }
}

/**
 * The kind comes from the isTablet boolean resource, which Android resolves for the device
 * configuration. The major version is the text before the first dot: 14.1.2 gives 14, a version
 * without dots is kept whole, and an empty version gives an empty part, because split always
 * returns at least one element.
 */
internal fun baseInfo(deviceInformation: DeviceInformation, context: Context): Map<String, LogParameterValue> {
    return mapOf(
        "os.type" to LogParameterValue.StringLiteral(deviceInformation.systemName.lowercase()),
        "sumup.device.kind" to
            LogParameterValue.StringLiteral(
                if (context.resources.getBoolean(R.bool.isTablet)) {
                    "tablet"
                } else {
                    "phone"
                },
            ),
        "os.version.major" to deviceInformation.systemVersion.split(".").first()
            .observabilityStringValueOrEmpty(),
    )
}
