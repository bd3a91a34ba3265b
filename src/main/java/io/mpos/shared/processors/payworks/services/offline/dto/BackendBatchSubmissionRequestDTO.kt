/*
 * Serializable batch request pairing an identifier with offline transactions, both null unless
 * set.
 */
package io.mpos.shared.processors.payworks.services.offline.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendBatchSubmissionRequestDTO(
    val identifier: String? = null,
    val transactions: List<BackendOfflineTransactionDTO>? = null
)
