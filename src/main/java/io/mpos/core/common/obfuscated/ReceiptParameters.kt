/*
 * Holds the receipt locale and an optional maximum line length; the constructor throws
 * IllegalArgumentException when the length is zero or negative.
 */
package io.mpos.core.common.obfuscated

import java.util.Locale

internal data class ReceiptParameters(var locale: Locale, var maxReceiptLineLength: Int?) {
    init {
        maxReceiptLineLength
                ?.takeIf { it <= 0 }
                ?.let { throw IllegalArgumentException("Receipt line length has to be a positive number") }
    }
}
