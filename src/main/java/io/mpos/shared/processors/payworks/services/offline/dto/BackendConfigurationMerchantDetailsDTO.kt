package io.mpos.shared.processors.payworks.services.offline.dto

import kotlinx.serialization.Serializable

/**
 * The merchant details of the offline configuration. Every field defaults to null, so a payload
 * missing any key still decodes.
 */
@Serializable
data class BackendConfigurationMerchantDetailsDTO(
    val publicName: String? = null,
    val address: String? = null,
    val zip: String? = null,
    val city: String? = null,
    val country: String? = null,
    val contact: String? = null,
    val additionalInformation: String? = null,
)
