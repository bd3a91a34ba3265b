/*
 * Serializable envelope pairing a status string with the execute-transaction response payload.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class ExecuteTransactionResponseWrapper(
    var status: String = "",
    var data: ExecuteTransactionResponse = ExecuteTransactionResponse()
)
