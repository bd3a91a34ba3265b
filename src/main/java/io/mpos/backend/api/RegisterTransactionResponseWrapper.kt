/*
 * Holds a registration response: a status string and the registered Transaction, each defaulting
 * when missing.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class RegisterTransactionResponseWrapper(
    var status: String = "",
    var data: Transaction = Transaction()
)
