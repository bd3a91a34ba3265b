/*
 * Serializable batch result carried in the response's data field; absent keys decode to null.
 */
package io.mpos.shared.processors.payworks.services.offline.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendBatchSubmissionDataDTO(
    val identifier: String? = null,
    val transactions: List<BackendSubmittedTransactionDTO>? = null
)
