/*
 * Describes a transaction registration as a serializable record of amount, currency, mode, reader,
 * workflow and nested details; every field is nullable and mutable, so callers can create it empty
 * and fill it in piece by piece.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import io.mpos.shared.serialization.BigDecimalSerializer
import io.mpos.transactions.TransactionWorkflowType
import java.math.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so a no-argument instance is valid. The amount is encoded
 * through BigDecimalSerializer, and isAutoCapture is read and written under the key "autoCapture".
 */
@Serializable
data class BackendTransactionRegistrationDTO(

    @Serializable(with = BigDecimalSerializer::class)
    var amount: BigDecimal? = null,
    var currency: String? = null,
    var type: String? = null,

    @SerialName("autoCapture")
    var isAutoCapture: Boolean? = null,
    var mode: String? = null,
    var customIdentifier: String? = null,
    var subject: String? = null,
    var statementDescriptor: String? = null,
    var referencedTransactionIdentifier: String? = null,
    var details: BackendTransactionDetailsDTO? = null,
    var workflow: TransactionWorkflowType? = null,
    var localTimeZone: String? = null,
    var reader: BackendReaderDataDTO? = null
)
