/*
 * Serializable shopper details with an optional email and identifier, both null by default.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendShopperDetailsDTO(
        var email: String? = null,
        var identifier: String? = null
)
