package io.mpos.shared.hexstring

import kotlin.math.min

/**
 * Read-only buffer for [HexString] objects.
 *
 * @property [hexString] - source [HexString].
 */
class HexStringBuffer(hexString: HexString) {
    // Current string buffer with content.
    private var currentString = hexString

    /**
     * The size is counted in bytes, not hex characters.
     */
    val size get() = currentString.length

    /** Returns true if [HexStringBuffer] is empty.
     *
     * @return true if [HexStringBuffer] is empty.
     */
    val isEmpty get() = currentString.isEmpty

    /**
     * Returns [length] bytes from the buffer.
     *
     * @return [HexString] from the buffer.
     */
    fun next(length: Int): HexString {
        // A length above size throws. The bytes returned are consumed from the buffer.
        val pair = currentString.splitFromStart(length)
        currentString = pair.second
        return pair.first
    }

    /**
     * Returns not more than [length] bytes from the buffer.
     *
     * @return [HexString] from the buffer.
     */
    fun nextUpTo(length: Int) = next(min(length, currentString.length))

    /**
     * Returns the last part of buffered data.
     *
     * @return [HexString] from the buffer.
     */
    fun remaining() = next(currentString.length)
}
