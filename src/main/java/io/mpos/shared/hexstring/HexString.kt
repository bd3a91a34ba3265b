package io.mpos.shared.hexstring

import io.mpos.logger.logError
import io.mpos.logger.logWarn

/**
 * Wraps a string which contains HEX values.
 *
 * Normalizes the string to be upper case and does not contain spaces.
 */
class HexString private constructor (private val str: String, private val orig: String = str) : Iterable<Byte> {
    companion object {
        private const val TAG = "HexString"
        private val regexNormalize = "^0X| ".toRegex()

        /**
         * This must stay below regexNormalize, because companion properties initialize in order
         * and hex() relies on it.
         */
        val empty = hex("")

        /**
         * This returns null for invalid input, while hex() throws instead.
         */
        fun create(string: String): HexString? {
            val str = normalizedString(string)
            return if (str != null) HexString(str, string) else null
        }

        fun fromAscii(string: String): HexString {
            return string.encodeToByteArray().toHexString()
        }

        /**
         * The input is upper-cased first, so a leading "0x" also matches "^0X". Spaces are removed
         * everywhere, but the prefix only at the start. For example, "0x0a 1b" becomes "0A1B".
         */
        private fun normalizedString(string: String): String? {
            val orig = string
            val upper = string.uppercase()
            val str = upper.replace(regexNormalize, "")
            for (char in str) {
                if (char !in HEX_CHARS_SET) {
                    logError(TAG, "Can't create HexString (Contains invalid characters) '$orig'")
                    return null
                }
            }
            // An odd count would leave half a byte, because length and get() read two characters
            // per byte.
            if (str.length % 2 != 0) {
                logError(TAG, "Can't create HexString (Length is odd) '$orig'")
                return null
            }

            return str
        }
    }

    // MARK: Properties

    val length: Int = str.length / 2

    // MARK: Validation

    /**
     * Forces length to equal exactly [exactLength].
     *
     * @param exactLength Exact length.
     *
     * @return HexString with new length.
     */
    fun validate(exactLength: Int): HexString {
        // On a mismatch this only warns. The result is then padded or cut at the front to exactly
        // exactLength.
        if (this.length != exactLength) {
            logWarn(TAG, "Length does not match the required length: ${this.length} != $exactLength, original: $str")
        }
        return stringAdjustedToLength(exactLength)
    }

    /**
     * Forces length to fall within [minLength, maxLength].
     *
     * @param minLength Minimum length of the string.
     * @param maxLength Maximum length of the string.
     *
     * @return HexString with new length.
     */
    fun validate(minLength: Int, maxLength: Int): HexString {
        val adjusted: HexString
        // This only warns. A length below minLength is then padded up to minLength.
        if (minLength > maxLength) {
            logWarn(TAG, "minLength is larger than maxLength: $minLength > $maxLength")
        }
        if (length < minLength) {
            logWarn(TAG, "Length is below minLength and will be padded: $length < $minLength, original: $str")
            adjusted = stringAdjustedToLength(minLength)
        } else if (length > maxLength) {
            logWarn(TAG, "Length exceeds maxLength and will be cut: $length > $maxLength, original: $str")
            adjusted = stringAdjustedToLength(maxLength)
        } else {
            adjusted = this
        }
        return adjusted
    }

    // MARK: Overrides

    override fun equals(other: Any?): Boolean {
        // This compares the normalized text, so "0x0a" equals "0A" even though toPrettyString
        // differs.
        return if (this === other) true
        else if (other is HexString) str == other.str
        else false
    }

    operator fun get(index: Int): Byte {
        // Byte index i reads characters 2i and 2i+1. For example, "1F" gives 0x1F.
        return ((HEX_CHARS.indexOf(str[index * 2]) shl 4) or (HEX_CHARS.indexOf(str[index * 2 + 1]))).toByte()
    }

    /**
     * This uses the same formula as String.hashCode over the normalized text, which keeps it
     * consistent with equals.
     */
    override fun hashCode(): Int {
        var result = 0
        for (char in str) {
            result = result * 31 + char.code
        }
        return result
    }

    val isEmpty get() = str.isEmpty()

    override fun iterator(): Iterator<Byte> {
        return ByteIterator()
    }

    /**
     * Both operands are already normalized, so no revalidation is needed. The result's original
     * text is the normalized concatenation.
     */
    operator fun plus(right: HexString): HexString {
        return HexString(str + right.str)
    }

    /**
     * Separates a HexString into two smaller ones, from the end.
     * Throws IndexOutOfBoundsException if [rightSideLength] is less than zero or bigger than [length].
     *
     * @param rightSideLength length of the new right HexString.
     * @throws IndexOutOfBoundsException If [rightSideLength] is less than zero or bigger than [length].
     */
    fun splitFromEnd(rightSideLength: Int): Pair<HexString, HexString> {
        // For example, with length 5 and rightSideLength 2, this splits after byte 3.
        return splitFromStart(length - rightSideLength)
    }

    /**
     * Separates a HexString into two smaller ones, from the start.
     * Throws IndexOutOfBoundsException if [leftSideLength] is less than zero or bigger than [length].
     *
     * @param leftSideLength length of the new left HexString.
     * @throws IndexOutOfBoundsException If [leftSideLength] is less than zero or bigger than [length].
     */
    fun splitFromStart(leftSideLength: Int): Pair<HexString, HexString> {
        return Pair(substringUpTo(leftSideLength), substringFrom(leftSideLength))
    }

    fun splitOnFirst(delimiter: HexString): Pair<HexString, HexString>? {
        // The search steps by two characters, so only byte-aligned matches count. For example,
        // "A1" is not found in "0A1B". An empty delimiter matches at index 0.
        for (index in 0..str.length - 1 step 2) {
            if (str.startsWith(delimiter.str, index)) {
                val lhs = HexString(str.substring(0, index))
                val rhs = HexString(str.substring(index + delimiter.str.length))
                return Pair(lhs, rhs)
            }
        }
        return null
    }

    fun startsWith(prefix: HexString): Boolean {
        return str.startsWith(prefix.str)
    }

    /**
     * @param length Adjust string to new length.
     * @param padByte Padding byte.
     * @param paddingStyle Style of the padding.
     * @return HexString adjusted to [length].
     */
    fun stringAdjustedToLength(
        length: Int,
        padByte: Byte = 0x00,
        paddingStyle: PaddingStyle = PaddingStyle.Front
    ): HexString {
        return when {
            this.length > length -> cutPadding(length, paddingStyle)
            this.length < length -> pad(length, padByte, paddingStyle)
            else -> this
        }
    }

    fun substring(range: IntRange): HexString {
        // Byte indices become character indices. For example, 1..2 takes characters 2 until 6.
        val str = str.substring(range.first * 2, (range.last + 1) * 2)
        return HexString(str)
    }

    fun substringFrom(index: Int): HexString {
        return substring(index until length)
    }

    fun substringUpTo(index: Int): HexString {
        return substring(0 until index)
    }

    fun toPrettyString(): String {
        return orig
    }

    override fun toString(): String {
        return str
    }

    fun trimEnd(suffix: HexString): HexString {
        // An empty suffix would loop forever, because every string ends with "".
        if (suffix.isEmpty) {
            return this
        }

        var str = str
        val suffixStr = suffix.str

        // Repeated suffixes are all removed. For example, "12FFFF" trimmed by "FF" gives "12".
        while (str.endsWith(suffixStr)) {
            str = str.removeSuffix(suffixStr)
        }

        // str remains the same if suffixStr not found.
        return hex(str)
    }

    // MARK: Helper types

    private inner class ByteIterator : Iterator<Byte> {
        var index = 0
        /**
         * Each call to iterator() starts again from byte 0.
         */
        override fun next() = get(index++)
        override fun hasNext() = index < length
    }
}
