/*
 * Models a backend transaction response for kotlinx.serialization, with nested data, embedded and
 * workflow parts.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import io.mpos.transactions.TransactionWorkflowType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property defaults to null, so keys absent from the payload still decode; the JSON key
 * "_embedded" fills embedded.
 */
@Serializable
data class BackendTransactionServicesResponseDTO(
        var status: String? = null,
        var data: BackendTransactionResponseDataDTO? = null,
        @SerialName(value = "_embedded")
        var embedded: BackendTransactionResponseEmbeddedDTO? = null,
        var workflow: TransactionWorkflowType? = null
)
