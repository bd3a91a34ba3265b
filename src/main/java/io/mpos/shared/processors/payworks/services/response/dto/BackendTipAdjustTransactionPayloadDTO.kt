/*
 * Carries an optional tip-adjust amount and currency; the amount needs BigDecimalSerializer
 * because kotlinx.serialization has no built-in BigDecimal serializer.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import io.mpos.shared.serialization.BigDecimalSerializer
import kotlinx.serialization.Serializable
import java.math.BigDecimal

@Serializable
data class BackendTipAdjustTransactionPayloadDTO(
    @Serializable(BigDecimalSerializer::class)
    var amount: BigDecimal? = null,
    var currency: String? = null
)
