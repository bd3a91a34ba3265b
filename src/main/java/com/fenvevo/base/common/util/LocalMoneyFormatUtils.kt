package com.fenvevo.base.common.util

import java.math.BigDecimal
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * Formats amounts for the device's locale in a given currency (ISO 4217 code).
 */
object LocalMoneyFormatUtils {

    private const val DEFAULT_DECIMAL_PLACES = 2

    @JvmStatic
    fun formatAmount(amount: BigDecimal, currencyCode: String): String {
        val format = NumberFormat.getCurrencyInstance(Locale.getDefault())
        val currency = currencyOf(currencyCode)
        if (currency != null) {
            format.currency = currency
            format.minimumFractionDigits = currency.defaultFractionDigits
            format.maximumFractionDigits = currency.defaultFractionDigits
        }
        return format.format(amount)
    }

    /**
     * The number of minor-unit digits of the currency; 2 when the code is unknown.
     */
    @JvmStatic
    fun getDecimalPlaces(currencyCode: String?): Int {
        val digits = currencyOf(currencyCode)?.defaultFractionDigits ?: DEFAULT_DECIMAL_PLACES
        return if (digits < 0) DEFAULT_DECIMAL_PLACES else digits
    }

    private fun currencyOf(currencyCode: String?): Currency? =
        currencyCode?.let { runCatching { Currency.getInstance(it) }.getOrNull() }
}
