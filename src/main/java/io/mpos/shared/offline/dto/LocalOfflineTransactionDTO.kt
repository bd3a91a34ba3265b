/*
 * Holds one offline transaction as a serializable local record, grouping backend DTOs for receipt,
 * parameters, card-present data, attachments, status and refunds with plain string fields. Every
 * property is nullable and defaults to null, so decoding succeeds when input omits any of them.
 */
package io.mpos.shared.offline.dto

import io.mpos.shared.processors.payworks.services.offline.dto.BackendOfflineAttachmentsDTO
import io.mpos.shared.processors.payworks.services.offline.dto.BackendOfflineRefundTransactionDTO
import io.mpos.shared.processors.payworks.services.offline.dto.BackendTransactionParametersDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendExecuteTransactionCardPresentDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendReceiptDetailsDTO
import io.mpos.shared.processors.payworks.services.response.dto.BackendStatusDetailsDTO
import kotlinx.serialization.Serializable

/**
 * The kotlinx.serialization plugin generates this class's serializer, which requires every nested
 * DTO type to be serializable as well. The string fields stay raw, with no parsing here.
 */
@Serializable
data class LocalOfflineTransactionDTO(
        val receiptDetails: BackendReceiptDetailsDTO? = null,
        val configuration: String? = null,
        val identifier: String? = null,
        val created: String? = null,
        val parameters: BackendTransactionParametersDTO? = null,
        val cardPresent: BackendExecuteTransactionCardPresentDTO? = null,
        val attachments: BackendOfflineAttachmentsDTO? = null,
        val statusDetails: BackendStatusDetailsDTO? = null,
        val refundTransactions: List<BackendOfflineRefundTransactionDTO>? = null
)
