package io.mpos.shared.hexstring

/**
 * Read-only buffer for [HexString] objects.
 *
 * @property [hexString] - source [HexString].
 * @property [delimiter] - delimiter to split [hexString].
 */
class HexStringDelimiterBuffer(
    hexString: HexString,
    private val delimiter: HexString
) {
    // Current string buffer with content.
    private var currentString = hexString

    /**
     * Returns [HexString] before [delimiter].
     *
     * @return [HexString] from the buffer.
     */
    fun next(): HexString? {
        // Null is returned only when the buffer is empty. So a trailing delimiter does not produce
        // a final empty part.
        if (currentString.isEmpty) {
            return null
        }

        // Without a delimiter, the whole rest is returned and the buffer becomes empty.
        val pair = currentString.splitOnFirst(delimiter) ?: Pair(currentString, hex(""))

        currentString = pair.second

        return pair.first
    }
}
