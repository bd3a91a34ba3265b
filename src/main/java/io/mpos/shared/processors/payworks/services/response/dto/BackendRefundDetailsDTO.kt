/*
 * Holds a decoded refund summary: status, process steps and refund transactions, each null when
 * absent.
 */
package io.mpos.shared.processors.payworks.services.response.dto

@kotlinx.serialization.Serializable
data class BackendRefundDetailsDTO(
    var status: String? = null,
    var process: List<String>? =	null,
    var refundTransactions: List<BackendRefundTransactionDTO>? =    null
)
