/*
 * Wraps a backend transaction response as a status, transaction data and embedded resources.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The "_embedded" key fills embedded, and an absent key leaves its property null.
 */
@Serializable
data class BackendTransactionInBodyServicesResponseDTO(
        var status: String? = null,
        var data: BackendTransactionDTO? = null,
        @SerialName("_embedded")
        var embedded: BackendTransactionResponseEmbeddedDTO? = null
)
