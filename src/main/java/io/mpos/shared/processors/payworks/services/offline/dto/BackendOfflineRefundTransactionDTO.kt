/*
 * Serializable refund record whose fields all default to null, so keys missing from the input
 * still decode; amount is read through BigDecimalSerializer.
 */
package io.mpos.shared.processors.payworks.services.offline.dto

import io.mpos.shared.processors.payworks.services.response.dto.BackendStatusDetailsDTO
import io.mpos.shared.serialization.BigDecimalSerializer
import kotlinx.serialization.Serializable
import java.math.BigDecimal

/**
 * As a data class, equals, hashCode and copy cover all five fields.
 */
@Serializable
data class BackendOfflineRefundTransactionDTO(
    @Serializable(with = BigDecimalSerializer::class) val amount: BigDecimal? = null,
    val identifier: String? = null,
    val created: String? = null,
    val currency: String? = null,
    val statusDetails: BackendStatusDetailsDTO? = null
)
