package com.fenvevo.merchant.reader.models

import java.math.BigDecimal

/**
 * The order of the checkout under way: its amounts and the integrator's unique id for it.
 */
class OrderModel private constructor() {

    @Volatile
    var grossAmount: BigDecimal = BigDecimal.ZERO

    @Volatile
    var tipAmount: BigDecimal = BigDecimal.ZERO

    @Volatile
    var clientUniqueTransactionId: String? = null

    /**
     * Starts a new order, replacing the previous one.
     */
    fun setUp(grossAmount: BigDecimal, tipAmount: BigDecimal?, clientUniqueTransactionId: String?) {
        this.grossAmount = grossAmount
        this.tipAmount = tipAmount ?: BigDecimal.ZERO
        this.clientUniqueTransactionId = clientUniqueTransactionId
    }

    companion object {
        private val instance = OrderModel()

        @JvmStatic
        fun Instance(): OrderModel = instance
    }
}
