/*
 * Turns transactions and their parameters into TransactionAmount and derives values from it. Each
 * derivation builds a CurrencyWrapper to get the currency exponent, so a currency without metadata
 * throws.
 */
@file:JvmName("TransactionAmountKt")

package io.mpos.shared.transactions

import io.mpos.transactions.Transaction
import io.mpos.transactions.parameters.TransactionParameters
import java.math.BigDecimal
import java.math.RoundingMode

val Transaction.transactionAmount: TransactionAmount
    get() = TransactionAmount(amount, currency)

val TransactionParameters.transactionAmount: TransactionAmount
    get() = TransactionAmount(amount, currency)

val TransactionAmount.fractionDigits: Int get() = CurrencyWrapper(currency).exponent

fun TransactionAmount.percentageOfAmount(percentage: BigDecimal): TransactionAmount {
    // Scales to the exponent and truncates: 10.99 at 15 percent with exponent 2 gives 164.85 / 100
    // = 1.6485, which becomes 1.64.
    val amount = (this.amount.multiply(percentage)
        .divide(BigDecimal(100), CurrencyWrapper(currency).exponent, RoundingMode.DOWN))
    return this.copy(amount = amount)
}
