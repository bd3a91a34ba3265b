package com.fenvevo.base.common.extensions

import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 *  Checks if the [Char] is a decimal separator of the given [Locale] or the
 *  used one on the device of the user. Returns `true` if the [Char] is any
 *  of the decimal separators.
 *
 *  @param locale [Locale] to be used. [Locale.getDefault] is the default.
 *  @return `true` if the [Char] is any of decimal separators, `false` if not.
 */
fun Char.isDecimalSeparator(locale: Locale = Locale.getDefault()): Boolean {
    val decimalSymbols = DecimalFormatSymbols(locale)
    // The grouping separator counts too, so with Locale.US both '.' and ',' return true.
    val separators = arrayOf(
        decimalSymbols.decimalSeparator,
        decimalSymbols.monetaryDecimalSeparator,
        decimalSymbols.groupingSeparator)
    return separators.contains(this)
}
