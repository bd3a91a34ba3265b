/*
 * Holds one incremental-authorization transaction for kotlinx.serialization; every field defaults
 * to null, so a missing key decodes as null, while dates and decimals go through the project's own
 * serializers.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import io.mpos.shared.serialization.BigDecimalSerializer
import io.mpos.shared.serialization.DateSerializer
import io.mpos.transactions.Currency
import kotlinx.serialization.Serializable
import java.math.BigDecimal
import java.util.Date

/**
 * The plugin generates this class's serializer, so Currency and each nested details type also need
 * a serializer.
 */
@Serializable
data class BackendIncrementalAuthorizationTransactionDTO(
    var identifier: String? = null,
    @Serializable(with = DateSerializer::class)
    var created: Date? = null,
    @Serializable(with = BigDecimalSerializer::class)
    var amount: BigDecimal? = null,
    var currency: Currency? = null,
    var type: String? = null,
    var typeDetails: BackendTransactionTypeDetailsDTO? = null,
    var status: String? = null,
    var statusDetails: BackendStatusDetailsDTO? = null,
    var refundDetails: BackendRefundDetailsDTO? = null
)
