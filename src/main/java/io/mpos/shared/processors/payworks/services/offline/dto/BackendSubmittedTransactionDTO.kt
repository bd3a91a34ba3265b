/*
 * Carries the backend's identifier, status details and refund details for a transaction that has
 * been submitted.
 */
package io.mpos.shared.processors.payworks.services.offline.dto

import io.mpos.shared.processors.payworks.services.response.dto.BackendRefundDetailsDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendStatusDetailsDTO
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so any of them may be absent when decoding.
 */
@Serializable
data class BackendSubmittedTransactionDTO(
    val identifier: String? = null,
    val statusDetails: BackendStatusDetailsDTO? = null,
    val refundDetails: BackendRefundDetailsDTO? = null
)
