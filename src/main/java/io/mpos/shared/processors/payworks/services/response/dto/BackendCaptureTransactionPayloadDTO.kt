/*
 * Holds an amount and currency pair that kotlinx.serialization can encode and decode.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import io.mpos.shared.serialization.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * Both fields default to null, so either may be absent when decoding; the amount goes through
 * BigDecimalSerializer.
 */
@Serializable
data class BackendCaptureTransactionPayloadDTO(
    @Serializable(with = BigDecimalSerializer::class)
    var amount: BigDecimal? = null,
    var currency: String? = null,
) {
}
