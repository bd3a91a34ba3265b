/*
 * Groups a transaction request's nested registration, payment-method and reader DTOs with its
 * workflow type and time zone into one kotlinx-serializable object.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import io.mpos.transactions.TransactionWorkflowType
import kotlinx.serialization.Serializable

/**
 * Null defaults let decoding skip absent keys and let construction take no arguments.
 */
@Serializable
data class BackendRegisterAndExecuteTransactionDTO(
    var identifier: String? = null,
    var parameters: BackendTransactionRegistrationDTO? = null,
    var alternativePaymentMethod: BackendTransactionAlternativePaymentMethodDTO? = null,
    var workflowType: TransactionWorkflowType? = null,
    var localTimeZone: String? = null,
    var reader: BackendReaderDataDTO? = null
)
