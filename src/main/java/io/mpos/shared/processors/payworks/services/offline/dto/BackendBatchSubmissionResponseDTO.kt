/*
 * Serializable response wrapping a status string and the batch data, each null when absent.
 */
package io.mpos.shared.processors.payworks.services.offline.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendBatchSubmissionResponseDTO(
    val status: String? = null,
    val data: BackendBatchSubmissionDataDTO? = null
)
