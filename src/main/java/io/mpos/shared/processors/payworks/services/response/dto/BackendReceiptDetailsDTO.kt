/*
 * Holds receipt details: a nested EMV entity and an authorization code, both mutable and null
 * unless decoded.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendReceiptDetailsDTO(
    var emv: BackendReceiptDetailsEntityDTO? = null,
    var authorizationCode: String? = null
)
