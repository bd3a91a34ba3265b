/*
 * Holds the data block of a backend transaction response, deserialized with kotlinx.serialization
 * into mutable fields that stay null when a key is absent.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import io.mpos.shared.serialization.DateSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import java.util.Date

@Serializable
data class BackendTransactionResponseDataDTO(
    @SerialName("identifier") var identifier: String? = null,
    @SerialName("validUntil") @Serializable(with = DateSerializer::class) var validUntil: Date? = null,
    @SerialName("transaction") var transaction: BackendTransactionDTO? = null,
    @SerialName("dccOptions") var dccOptions: BackendDccOptionsDTO? = null,
    @SerialName("processingOptions") var processingOptions: BackendProcessingOptionsDTO? = null,
    @SerialName("whitelistReaders") var whitelistReaders: List<BackendWhitelistReaderDTO>? = null
)
