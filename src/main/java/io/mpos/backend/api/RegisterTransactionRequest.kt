/*
 * Wraps one RegisterTransaction under a single transaction field for serialization.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class RegisterTransactionRequest(
    val transaction: RegisterTransaction,
)
