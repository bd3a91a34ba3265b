/*
 * Holds one backend DCC lookup result as a kotlinx-serializable record. Every field is mutable and
 * optional, so a payload missing a key still decodes. Converted amount, rate and markup go through
 * BigDecimalSerializer, and options go through a custom enum-set serializer.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import io.mpos.shared.serialization.BigDecimalSerializer
import io.mpos.shared.serialization.DccOptionsEnumSetSerializer
import io.mpos.transactions.Currency
import io.mpos.transactions.DccLookupStatus
import io.mpos.transactions.DccOptions
import io.mpos.transactions.DccStatusDetails
import kotlinx.serialization.Serializable
import java.math.BigDecimal
import java.util.EnumSet

/**
 * Only options has a non-null default: a missing key gives an empty EnumSet, while an explicit
 * null still stores null.
 */
@Serializable
data class BackendDccDTO(
    var lookupStatus: DccLookupStatus? = null,
    var convertedCurrency: Currency? = null,
    @Serializable(with = BigDecimalSerializer::class) var convertedAmount: BigDecimal? = null,
    @Serializable(with = BigDecimalSerializer::class) var rate: BigDecimal? = null,
    @Serializable(with = BigDecimalSerializer::class) var markup: BigDecimal? = null,
    var conversionHint: String? = null,
    var statusDetails: DccStatusDetails? = null,
    @Serializable(with = DccOptionsEnumSetSerializer::class) var options: EnumSet<DccOptions>? = EnumSet.noneOf(DccOptions::class.java)
)
