/*
 * Pairs a status string with the optional login data above; either defaults to null when missing.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendAccountServicesResponseDTO(
    var status: String? = null,
    var data: BackendAccountLoginDataDTO? = null,
)
