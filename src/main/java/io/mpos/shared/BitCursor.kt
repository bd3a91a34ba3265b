/*
 * Walks a byte array as fixed-width bit groups, most significant bit first, reading at most two
 * bytes per group.
 */
package io.mpos.shared

import kotlin.math.sign

internal class BitCursor(private val data: ByteArray, private val bits: Int) : Iterator<Int> {
    private var bitPosition = 0
    private val mask = (1 shl bits) - 1

    override fun hasNext(): Boolean = bitPosition < data.size * 8

    override fun next(): Int {
        // high is the byte boundary after bitPosition; a negative shift means the group spills
        // over: at position 6 with 6 bits, shift is -4, so byte 0's low 2 bits move up 4 and byte
        // 1's top 4 fill in.
        val high = ((bitPosition + 8) / 8) * 8
        var shift = high - (bitPosition + bits)
        val first = (data[bitPosition / 8].toInt() and 0xFF).shift(shift)
        var second = 0
        // Past the last byte, second stays 0, so the final group is zero-filled.
        if (shift < 0 && bitPosition / 8 + 1 < data.size) {
            shift += 8
            second = (data[bitPosition / 8 + 1].toInt() and 0xFF).shift(shift)
        }
        val q = (first or second) and mask
        bitPosition += bits
        return q
    }

    // Shifts right for a positive count and left for a negative one
    private fun Int.shift(n: Int) = when (n.sign) {
        -1 -> this shl -n
        0 -> this
        1 -> this shr n
        else -> Int.MIN_VALUE
    }
}
