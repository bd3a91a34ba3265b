/*
 * Holds the payload of a backend notice that an accessory was updated, decoded with
 * kotlinx.serialization; every top-level section is optional, and firmware, software and
 * configuration share one component shape.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class BackendNotifyAccessoryWasUpdatedServicePayloadDTO(
    var encryption: EncryptionInformationDTO? = null,
    var firmware: ComponentInformationDTO? = null,
    var software: ComponentInformationDTO? = null,
    var configuration: ComponentInformationDTO? = null
) {
    @Serializable
    data class EncryptionInformationDTO(
        var available: List<String>? = null,
        @SerialName(value = "updated") var isUpdated: Boolean = false
    )

    /**
     * The JSON key "updated" maps to isUpdated, which stays false when the key is absent.
     */
    @Serializable
    data class ComponentInformationDTO(
        @SerialName(value = "updated") var isUpdated: Boolean = false,
        var serverVersion: String? = null,
        var items: List<ConfigurationInformationDTO>? = null
    )

    /**
     * These fields have no defaults, so each key must be present when decoding, though its value
     * may be null.
     */
    @Serializable
    data class ConfigurationInformationDTO(
        var name: String?,
        var version: String?,
        var hash: String?,
        var signature: String?
    )
}
