package io.mpos.utils

import java.io.InputStream
import java.math.BigDecimal

/**
 * Turns a `when` used as a statement into an expression, so the compiler checks that it covers
 * every case.
 */
val <T> T.exhaustive: T
    get() = this

/**
 * Reads the stream to its end as UTF-8 text and closes it.
 */
fun InputStream.readEntireStreamAsString(): String = use { it.readBytes().toString(Charsets.UTF_8) }

/**
 * The same value without trailing zeros in the fraction, e.g. 12.50 gives 12.5 and 10.00 gives 10.
 */
fun trimTailingZeros(value: BigDecimal): BigDecimal {
    val stripped = value.stripTrailingZeros()
    return if (stripped.scale() < 0) stripped.setScale(0) else stripped
}
