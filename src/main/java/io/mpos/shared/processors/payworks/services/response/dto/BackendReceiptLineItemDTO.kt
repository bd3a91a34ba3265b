package io.mpos.shared.processors.payworks.services.response.dto

import io.mpos.shared.processors.payworks.services.response.dto.serialization.ReceiptLineItemKeySerializer
import io.mpos.transactions.receipts.ReceiptLineItemKey
import kotlinx.serialization.Serializable

/**
 * One receipt line as the backend sends it. An unknown key decodes as UNKNOWN.
 */
@Serializable
data class BackendReceiptLineItemDTO(
    @Serializable(with = ReceiptLineItemKeySerializer::class) var key: ReceiptLineItemKey = ReceiptLineItemKey.UNKNOWN,
    var label: String? = null,
    var value: String? = null
)
