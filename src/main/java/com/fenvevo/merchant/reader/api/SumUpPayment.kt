/*
 * Describes one checkout as a Serializable value, so SumUpAPI.checkout can pass it in an Intent
 * extra. Builder collects the fields with defaults: zero total, EUR, no tip, no title, and both
 * result screens shown. build copies them into the payment's read-only properties, so later
 * changes to the builder do not reach a payment already built.
 */
package com.fenvevo.merchant.reader.api

import java.io.Serializable
import java.math.BigDecimal

/**
 * One checkout: what is charged, in which currency, with which tip and title, the extra details
 * kept with the transaction and whether the result screens are shown.
 */
class SumUpPayment private constructor(builder: Builder) : Serializable {

    /**
     * Only these two currencies can be chosen; the builder starts from EUR.
     */
    enum class Currency {
        EUR,
        CHF,
    }

    val total: BigDecimal = builder.total
    val currency: Currency = builder.currency
    /**
     * Null means no tip. With a total of 10.00 and a tip of 1.50, chargedAmount is 11.50.
     */
    val tip: BigDecimal? = builder.tip
    val title: String? = builder.title
    /**
     * Copied into a new LinkedHashMap, so insertion order is kept and the builder's map is not
     * shared.
     */
    val additionalInfo: Map<String, String> = LinkedHashMap(builder.additionalInfo)
    val foreignTransactionId: String? = builder.foreignTransactionId
    /**
     * Both flags start false and are turned on only by the builder's argument-less methods; once
     * set, they cannot be turned off again.
     */
    val skipFailedScreen: Boolean = builder.skipFailedScreen
    val skipSuccessScreen: Boolean = builder.skipSuccessScreen

    /**
     * The amount the card is charged with: the total and, on top of it, the tip.
     */
    val chargedAmount: BigDecimal
        get() = if (tip == null) total else total.add(tip)

    /**
     * Internal constructor: code outside the module starts from SumUpPayment.builder().
     */
    class Builder internal constructor() {
        internal var total: BigDecimal = BigDecimal.ZERO
        internal var currency: Currency = Currency.EUR
        internal var tip: BigDecimal? = null
        internal var title: String? = null
        internal val additionalInfo = LinkedHashMap<String, String>()
        internal var foreignTransactionId: String? = null
        internal var skipFailedScreen = false
        internal var skipSuccessScreen = false

        fun total(total: BigDecimal): Builder = apply { this.total = total }

        fun currency(currency: Currency): Builder = apply { this.currency = currency }

        // Passing null clears a tip set earlier, so chargedAmount falls back to the total alone.
        fun tip(tip: BigDecimal?): Builder = apply { this.tip = tip }

        fun title(title: String?): Builder = apply { this.title = title }

        // A repeated key overwrites the earlier value but keeps the key's first position in the
        // order.
        fun addAdditionalInfo(key: String, value: String): Builder = apply { additionalInfo[key] = value }

        fun foreignTransactionId(foreignTransactionId: String?): Builder =
            apply { this.foreignTransactionId = foreignTransactionId }

        fun skipFailedScreen(): Builder = apply { skipFailedScreen = true }

        fun skipSuccessScreen(): Builder = apply { skipSuccessScreen = true }

        fun build(): SumUpPayment = SumUpPayment(this)
    }

    companion object {
        /**
         * Fixed, so deserialising a payment does not rely on a serial version computed from the
         * class's shape.
         */
        private const val serialVersionUID = 1L

        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
