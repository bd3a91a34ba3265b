/*
 * Serializable request that finalizes a transaction, with an optional reason defaulting to empty.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class FinalizeTransactionRequest (
    val transaction: FinalizeTransaction,
    val reason: String = ""
)
