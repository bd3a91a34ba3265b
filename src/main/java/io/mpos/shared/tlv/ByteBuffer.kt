/*
 * Reads a byte array forward through a single cursor, and returns null instead of throwing when a
 * read goes past the end, which the TLV parser turns into errors.
 */
package io.mpos.shared.tlv

import io.mpos.shared.byte
import io.mpos.shared.hexstring.toHexString

internal class ByteBuffer(private val bytes: ByteArray) {

    /**
     * Index of the next unread byte; it only ever moves forward.
     */
    private var position: Int = 0

    fun remaining(): ByteArray = bytes.sliceArray(position until bytes.size)

    fun remainingLength() = (bytes.size - position)

    fun next(): Byte? {
        return when (!isEmpty()) {
            false -> null
            true -> bytes[position++]
        }
    }

    /**
     * Returns null without moving the cursor when fewer than count bytes remain.
     */
    fun next(count: Int): ByteArray? {
        return when (hasMore(count)) {
            false -> null
            true -> {
                position += count
                bytes.sliceArray((position - count) until position)
            }
        }
    }

    fun hasMore(number: Int) = remainingLength() >= number

    fun isEmpty() = position >= bytes.size

    /**
     * Advances over 0x00 bytes from the cursor: for 00 00 9F the position becomes 2.
     */
    fun skipHeadZeros() {
        if (bytes.isEmpty()) return
        while (position < bytes.size && bytes[position] == 0.byte)
            ++position
    }

    override fun toString(): String {
        return super.toString() + "<" + bytes.toHexString() + ">"
    }
}
