/*
 * Computes a tip as a percentage of a transaction amount, truncated to a given number of fraction
 * digits or to a currency's exponent.
 */
package io.mpos.shared.transactionprovider.processparameters.steps.tipping

import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.transactions.Currency
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Locale

object TippingUtils {

    private val BIG_DECIMAL_100 = BigDecimal(100)

    fun tipAmountForPercentage(transactionAmount: BigDecimal, percentage: BigDecimal, fractionDigits: Int): BigDecimal {
        /* compute percentage */
        val rate = percentage.divide(BIG_DECIMAL_100)
        // Truncates rather than rounds, e.g. 123.45 at 15 gives 18.5175, which setScale(2, DOWN)
        // cuts to 18.51.
        return transactionAmount.multiply(rate).setScale(fractionDigits, RoundingMode.DOWN)
    }

    fun tipAmountForPercentage(transactionAmount: BigDecimal, percentage: BigDecimal, currency: Currency, locale: Locale = Locale.getDefault()): BigDecimal {
        // Takes the fraction digit count from CurrencyWrapper's exponent for this currency and
        // locale.
        return tipAmountForPercentage(transactionAmount, percentage, CurrencyWrapper(currency, locale).exponent)
    }
}
