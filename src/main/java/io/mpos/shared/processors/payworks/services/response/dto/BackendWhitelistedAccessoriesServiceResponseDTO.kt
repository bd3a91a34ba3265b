/*
 * Serializable response with a nullable data payload and status, both defaulting to null when
 * missing.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendWhitelistedAccessoriesServiceResponseDTO(
        var data: BackendWhitelistedAccessoriesDataDTO? = null,
        var status: String? = null
)
