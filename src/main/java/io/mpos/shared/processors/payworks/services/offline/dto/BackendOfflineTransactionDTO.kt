/*
 * Holds one offline transaction in a form kotlinx.serialization can read and write, nesting its
 * parameters, card-present data, attachments, status details and refund transactions as further
 * DTOs.
 */
package io.mpos.shared.processors.payworks.services.offline.dto

import io.mpos.shared.processors.payworks.services.response.dto.BackendExecuteTransactionCardPresentDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendStatusDetailsDTO
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a payload that lacks any of these keys still decodes, and
 * the missing value becomes null.
 */
@Serializable
data class BackendOfflineTransactionDTO (
    val configuration: String? = null,
    val identifier: String? = null,
    val created: String? = null,
    val parameters: BackendTransactionParametersDTO? = null,
    val cardPresent: BackendExecuteTransactionCardPresentDTO? = null,
    val attachments: BackendOfflineAttachmentsDTO? = null,
    val statusDetails: BackendStatusDetailsDTO? = null,
    val refundTransactions: List<BackendOfflineRefundTransactionDTO>? = null
)
