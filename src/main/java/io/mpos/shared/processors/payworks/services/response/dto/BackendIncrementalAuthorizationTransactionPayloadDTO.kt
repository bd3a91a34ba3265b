/*
 * Holds an incremental authorization's amount and currency as serializable fields that default to
 * null, with the amount converted through BigDecimalSerializer.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import io.mpos.shared.serialization.BigDecimalSerializer
import kotlinx.serialization.Serializable
import java.math.BigDecimal

@Serializable
data class BackendIncrementalAuthorizationTransactionPayloadDTO(
        @Serializable(with = BigDecimalSerializer::class)
        var amount: BigDecimal? = null,
        var currency: String? = null
)
