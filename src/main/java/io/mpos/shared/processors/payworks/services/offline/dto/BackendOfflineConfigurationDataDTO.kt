/*
 * Serializable pairing of a status string with merchant configuration details, each null when
 * absent.
 */
package io.mpos.shared.processors.payworks.services.offline.dto

import kotlinx.serialization.Serializable

@Serializable
class BackendOfflineConfigurationDataDTO(
    val status: String? = null,
    val data: BackendConfigurationMerchantDetailsDTO? = null
)
