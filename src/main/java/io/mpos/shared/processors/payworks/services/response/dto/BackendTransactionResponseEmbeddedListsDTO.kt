/*
 * Holds merchant and customer receipts as lists instead of single objects; a list missing from the
 * input stays null.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendTransactionResponseEmbeddedListsDTO
(
    var merchantReceipt: List<BackendTransactionReceiptDTO>? = null,
    var customerReceipt: List<BackendTransactionReceiptDTO>? = null
)
