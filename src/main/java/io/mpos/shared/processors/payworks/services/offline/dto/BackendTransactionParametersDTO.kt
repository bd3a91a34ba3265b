/*
 * Holds a backend transaction's parameters: amount, currency, type, descriptive text and nested
 * details, all nullable.
 */
package io.mpos.shared.processors.payworks.services.offline.dto

import io.mpos.shared.processors.payworks.services.response.dto.BackendTransactionDetailsDTO
import io.mpos.shared.serialization.BigDecimalSerializer
import kotlinx.serialization.Serializable
import java.math.BigDecimal

/**
 * The amount is decoded through BigDecimalSerializer because kotlinx.serialization has no built-in
 * BigDecimal serializer; each field defaults to null.
 */
@Serializable
data class BackendTransactionParametersDTO(
    @Serializable(with = BigDecimalSerializer::class)
    val amount: BigDecimal? = null,
    val currency: String? = null,
    val type: String? = null,
    val customIdentifier: String? = null,
    val subject: String? = null,
    val statementDescriptor: String? = null,
    val details: BackendTransactionDetailsDTO? = null
)
