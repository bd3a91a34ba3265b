/*
 * Holds the hex alphabet and helpers that build HexStrings from text and resize them. pad adds
 * bytes and cutPadding drops them, at the front or the back depending on PaddingStyle, and fitIn
 * chooses between the two so the length lands in a range.
 */
@file:JvmName("HexStringKt")

package io.mpos.shared.hexstring

const val HEX_CHARS = "0123456789ABCDEF"
val HEX_CHARS_SET = HEX_CHARS.toSet()

fun bytes(string: String): ByteArray {
    return hex(string).toBytes()
}

fun HexString.cutPadding(newLength: Int, style: PaddingStyle = PaddingStyle.Front): HexString {
    return when (style) {
        // Front style keeps the last newLength bytes and drops the leading ones.
        PaddingStyle.Front -> splitFromEnd(newLength).second
        PaddingStyle.Back -> substringUpTo(newLength)
    }
}

fun HexString.fitIn(range: IntRange, padding: Byte, style: PaddingStyle = PaddingStyle.Front): HexString {
    // An empty range means no limit, so the string is returned unchanged.
    if (range == IntRange.EMPTY || length in range) {
        return this
    }

    return if (length > range.last) {
        // A string that is too long is cut to range.last, and one that is too short is padded to
        // range.first. For example, a 5-byte string with range 1..3 becomes its last 3 bytes.
        cutPadding(range.last, style)
    } else {
        pad(range.first, padding, style)
    }
}

fun hex(string: String): HexString {
    return HexString.create(string)
        ?: throw IllegalArgumentException("Unable to create HexString from: '$string'")
}

fun HexString?.isNullOrEmpty(): Boolean {
    return this == null || this.isEmpty
}

fun HexString.pad(newLength: Int, byte: Byte, style: PaddingStyle = PaddingStyle.Front): HexString {
    // newLength must be at least length; a smaller value gives a negative size, and ByteArray
    // throws.
    val padSize = newLength - this.length
    val padArray = ByteArray(padSize) { byte }

    val padding = padArray.toHexString()

    return when (style) {
        PaddingStyle.Front -> padding + this
        PaddingStyle.Back -> this + padding
    }
}
