/*
 * Builds an AmountFormatInfo for a currency by formatting zero with the locale's currency
 * formatter, which shows where the symbol goes. It also takes the locale's symbol and the amount
 * text from formatAmount. The BigDecimal extension wraps an mpos Currency in CurrencyWrapper and
 * delegates to it.
 */
@file:JvmName("AmountFormatInfoKt")

package io.mpos.shared.transactions

import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Currency

fun CurrencyWrapper.getFormatInfo(amount: BigDecimal): AmountFormatInfo {
    // Currency.getInstance throws IllegalArgumentException when isoCode is not a supported ISO
    // 4217 code.
    val javaCurrency = Currency.getInstance(isoCode)
    val formatter = NumberFormat.getCurrencyInstance(locale)
    formatter.currency = javaCurrency

    val zeroFormattedAmount = formatter.format(0.0)
    val symbol = javaCurrency.getSymbol(locale)
    val formattedAmount = formatAmount(amount)

    // A formatted zero that starts with a digit means the symbol follows the amount
    val currencyFormatSide = if (zeroFormattedAmount.startsWith('0')) {
        CurrencyFormatSide.RIGHT
    } else {
        CurrencyFormatSide.LEFT
    }
    return AmountFormatInfo(formattedAmount, symbol, currencyFormatSide)
}

fun BigDecimal.getFormatInfo(currency: io.mpos.transactions.Currency): AmountFormatInfo {
    return CurrencyWrapper(currency).getFormatInfo(this)
}
