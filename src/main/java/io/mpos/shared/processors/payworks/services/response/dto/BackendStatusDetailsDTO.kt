/*
 * Holds an optional status code plus user-facing and developer descriptions, decoded with
 * kotlinx.serialization.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendStatusDetailsDTO(
    var code: String? = null,
    var description: String? = null,
    var developerDescription: String? = null
)
