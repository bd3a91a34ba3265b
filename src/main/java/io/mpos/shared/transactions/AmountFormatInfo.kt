/*
 * Holds an already formatted amount and its currency symbol, and joins them with the symbol on the
 * chosen side.
 */
package io.mpos.shared.transactions

data class AmountFormatInfo(
        val amount: String,
        val currencySymbol: String,
        val currencyFormatSide: CurrencyFormatSide) {

    override fun toString() = when (currencyFormatSide) {
        CurrencyFormatSide.LEFT -> "$currencySymbol$amount"
        CurrencyFormatSide.RIGHT -> "$amount$currencySymbol"
    }
}
