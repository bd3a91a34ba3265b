/*
 * Serializable payload pairing a backend transaction with a reason string, both of them optional.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendVoidFinalizeTransactionPayloadDTO(
    var transaction: BackendTransactionDTO? = null,
    var reason: String? = null
)
