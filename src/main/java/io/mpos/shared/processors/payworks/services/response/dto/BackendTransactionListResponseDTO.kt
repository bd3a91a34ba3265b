/*
 * Models a transaction-list response: a status, the transaction entries and the object under the
 * JSON key _embedded, each null when absent from the payload.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class BackendTransactionListResponseDTO(
        var status: String? = null,
        var data: List<BackendTransactionDTO>? = null,
        @SerialName("_embedded")
        var embedded: BackendTransactionResponseEmbeddedListsDTO? = null
)
