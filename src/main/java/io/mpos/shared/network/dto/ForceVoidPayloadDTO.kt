/*
 * Serializable request body for a force void, carrying the status code as its reason.
 */
package io.mpos.shared.network.dto

import io.mpos.transactions.TransactionStatusDetailsCodes
import kotlinx.serialization.Serializable

@Serializable
internal data class ForceVoidPayloadDTO(
    val reason: TransactionStatusDetailsCodes,
)
