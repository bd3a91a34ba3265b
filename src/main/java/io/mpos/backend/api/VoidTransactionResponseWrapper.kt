/*
 * Serializable envelope of a status string and VoidTransactionResponse data, each defaulted when
 * missing.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class VoidTransactionResponseWrapper(
    public var status: String = "",

    public var data: VoidTransactionResponse = VoidTransactionResponse()
)
