package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

/**
 * Address verification data of a card-not-present payment; a missing postcode decodes as null.
 */
@Serializable
data class BackendAvsDetailsDTO(
    var postcode: String? = null
)
