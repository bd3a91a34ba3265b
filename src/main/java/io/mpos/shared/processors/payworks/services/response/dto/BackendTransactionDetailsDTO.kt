/*
 * Models the transaction details section of a backend response as nullable amounts, metadata and
 * tip-adjust state, decoded with kotlinx.serialization.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import io.mpos.shared.serialization.BigDecimalSerializer
import java.math.BigDecimal
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a missing JSON key decodes as null, or false for
 * isTipAdjustable, which reads the JSON key "tipAdjustable".
 */
@Serializable
data class BackendTransactionDetailsDTO(
        @Serializable(with = BigDecimalSerializer::class)
        var applicationFee: BigDecimal? = null,
        @Serializable(with = BigDecimalSerializer::class)
        var includedTipAmount: BigDecimal? = null,
        @Serializable(with = BigDecimalSerializer::class)
        var cashbackAmount: BigDecimal? = null,
        var metadata: Map<String, String>? = null,
        var tipAdjustStatus: String? = null,
        @SerialName("tipAdjustable")
        var isTipAdjustable : Boolean = false
)
