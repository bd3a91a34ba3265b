/*
 * Masks the middle of a string, keeping showFirst leading and showLast trailing characters.
 * Negative, oversized or overlapping counts return the string unchanged.
 */
package com.fenvevo.base.common.util

fun String.mask(showFirst: Int, showLast: Int, maskChar: Char): String {
    when {
        showFirst < 0 -> return this // Original string
        showLast < 0 -> return this // Original string
        showFirst > length -> return this // Original string
        showLast > length -> return this // Original string
        showFirst + showLast > length -> return this // Original string
    }

    val stringBuilder = StringBuilder()

    stringBuilder.append(this, 0, showFirst)

    // "123456".mask(1, 2, '*') gives "1***56".
    for (i in showFirst until this.length - showLast) stringBuilder.append(maskChar)

    stringBuilder.append(this, this.length - showLast, this.length)

    return stringBuilder.toString()
}
