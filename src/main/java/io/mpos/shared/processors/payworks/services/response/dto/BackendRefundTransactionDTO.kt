/*
 * Holds one decoded refund transaction. The created and amount fields name their own Date and
 * BigDecimal serializers because kotlinx.serialization has no built-in serializer for either type.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import io.mpos.shared.serialization.BigDecimalSerializer
import io.mpos.shared.serialization.DateSerializer
import io.mpos.transactions.Currency
import java.math.BigDecimal
import java.util.Date
import kotlinx.serialization.Serializable

/**
 * Every property has a null default, so kotlinx.serialization treats each key as optional and
 * leaves it null when it is missing.
 */
@kotlinx.serialization.Serializable
data class BackendRefundTransactionDTO(
    var identifier: String? =	null,
    @Serializable(with = DateSerializer::class)
    var created: Date? =	null,
    @Serializable(with = BigDecimalSerializer::class)
    var amount: BigDecimal? =	null,
    var currency: Currency? =	null,
    var type: String? =	null,
    var typeDetails: BackendTransactionTypeDetailsDTO? =   null,
    var status: String? = null,
    var statusDetails: BackendStatusDetailsDTO? =   null
)
