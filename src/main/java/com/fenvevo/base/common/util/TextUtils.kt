/*
 * Builds input filters that keep a text field's whole content an integer within a range, plus a
 * helper that turns HTML into a Spanned. On each edit the filter rebuilds the full text the edit
 * would produce, trims surrounding whitespace and parses it. It accepts the edit only when the
 * number is in range and otherwise drops the inserted text.
 */
package com.fenvevo.base.common.util

import android.text.InputFilter
import android.text.Spanned
import androidx.core.text.HtmlCompat

fun createNumberInputFilter(minNumberInclusive: Int, maxNumberInclusive: Int): InputFilter {
    return object : InputFilter {
        private fun createNewValue(
            source: CharSequence,
            dest: Spanned,
            dStart: Int,
            dEnd: Int
        ): String {
            val startCharacters = dest.subSequence(0, dStart).toString()
            val endCharacters: String = if (dEnd < dest.length)
                dest.subSequence(dEnd, dest.length).toString()
            else
                ""
            return startCharacters + source + endCharacters
        }

        override fun filter(
            source: CharSequence, start: Int, end: Int, dest: Spanned,
            dstart: Int, dend: Int
        ): CharSequence? {
            // Special case
            val sourceString = source.toString()
            // An empty source is a deletion, and returning null lets it through without a range
            // check.
            if (sourceString.isEmpty()) {
                return null
            }

            val firstCharacter = source[0]
            // Rejects a zero typed at the very start; e.g. typing 0 into an empty field is
            // refused.
            if (firstCharacter == '0' && dstart == 0) {
                return ""
            }

            // Splices source into dest; for dest 12 with 5 inserted at index 1, this gives 152.
            val newValue: String = createNewValue(source, dest, dstart, dend)

            // Two-pointer trim from both ends of every character whose code is at most that of a
            // space.
            var i = 0
            var j = newValue.length - 1
            var started = false
            while (i <= j) {
                val c = newValue[if (!started) i else j]
                val isWhiteSpace = c.code <= ' '.code
                if (!started) {
                    if (!isWhiteSpace) {
                        started = true
                    } else {
                        i++
                    }
                } else {
                    if (!isWhiteSpace) {
                        break // Found non-whitespace
                    } else {
                        j--
                    }
                }
            }

            val newValueStripped = newValue.subSequence(i, j + 1).toString()

            // Try to convert to number and to check range
            try {
                // Empty or all-whitespace text counts as 0, so with a minimum of 1 it is rejected.
                // Non-numeric or overflowing text throws and is also rejected.
                val value: Int = if (newValueStripped.isEmpty()) 0 else newValueStripped.toInt()
                if (value in minNumberInclusive..maxNumberInclusive) {
                    return null
                }
            } catch (ex: NumberFormatException) {
                // Ignore
            }
            return ""
        }
    }
}

fun createPercentageInputFilter(): InputFilter {
    // Accepts 1 to 100, so 0 and 101 are refused.
    return createNumberInputFilter(1, 100) // has to be positive percentage number
}

fun String.getFromHtml(): Spanned {
    return HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_COMPACT)
}
