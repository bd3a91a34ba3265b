/*
 * Holds one merchant receipt, one customer receipt and reader features embedded in a transaction
 * response; any part absent from the input stays null.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendTransactionResponseEmbeddedDTO
(
    var merchantReceipt: BackendTransactionReceiptDTO? = null,
    var customerReceipt: BackendTransactionReceiptDTO? = null,
    var readerFeatures: BackendTransactionReaderFeaturesDTO? = null
)
