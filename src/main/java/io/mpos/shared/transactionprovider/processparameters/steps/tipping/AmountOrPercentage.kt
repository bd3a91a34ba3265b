/*
 * Models a tip setting given either as an absolute amount or as a percentage. Both forms resolve
 * to money through getAmount against the transaction amount.
 */
package io.mpos.shared.transactionprovider.processparameters.steps.tipping

import io.mpos.shared.transactions.TransactionAmount
import io.mpos.shared.transactions.percentageOfAmount
import java.io.Serializable
import java.math.BigDecimal

sealed class AmountOrPercentage : Serializable {

    /**
     * These extension properties wrap a BigDecimal, e.g. BigDecimal(5).asPercentage gives
     * Percentage(5).
     */
    companion object {
        val BigDecimal.asAmount: Amount
            get() = Amount(this)

        val BigDecimal.asPercentage: Percentage
            get() = Percentage(this)
    }

    abstract fun getAmount(originalAmount: TransactionAmount): BigDecimal?

    data class Amount(val amount: BigDecimal) : AmountOrPercentage() {
        // Ignores originalAmount and returns the stored amount unchanged.
        override fun getAmount(originalAmount: TransactionAmount): BigDecimal? = amount
    }

    data class Percentage(val percentage: BigDecimal) : AmountOrPercentage() {
        override fun getAmount(originalAmount: TransactionAmount): BigDecimal? = originalAmount.percentageOfAmount(percentage).amount
    }
}
