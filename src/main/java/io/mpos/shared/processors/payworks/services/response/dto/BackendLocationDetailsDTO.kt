/*
 * Carries location accuracy and coordinates as nullable strings that default to null, so decoding
 * accepts input that lacks any of them.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendLocationDetailsDTO(
        var horizontalAccuracy: String? = null,
        var longitude: String? = null,
        var latitude: String? = null
)
