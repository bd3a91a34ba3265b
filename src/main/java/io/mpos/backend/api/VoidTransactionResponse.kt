/*
 * Serializable payload holding one Transaction, defaulting to Transaction() when absent.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class VoidTransactionResponse(
    var transaction: Transaction = Transaction()
)
