/*
 * Body for voiding a transaction; both fields have no default and must be given.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class VoidTransactionRequest(
    val transaction: VoidTransaction,
    val reason: String
)
