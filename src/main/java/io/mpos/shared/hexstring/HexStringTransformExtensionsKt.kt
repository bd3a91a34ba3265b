/*
 * Converts HexStrings into bytes, text and numbers, and Strings into HexStrings, reusing the
 * byte-array conversions for the numeric results.
 */
@file:JvmName("HexStringTransformExtensionsKt")

package io.mpos.shared.hexstring

import java.nio.charset.CharacterCodingException

fun HexString.toBytes(): ByteArray {
    val array = ByteArray(length)
    for (index in 0 until length) {
        array[index] = this[index]
    }
    return array
}

fun Iterable<HexString>.toBytes(): ByteArray {
    var array = ByteArray(0)
    // Concatenates each element's bytes in iteration order; an empty iterable gives an empty
    // array.
    forEach { array += it.toBytes() }
    return array
}

fun HexString.toAsciiString(): String {
    return try {
        // Strict UTF-8 decoding throws on malformed bytes, and that error is turned into a fixed
        // placeholder string instead of being passed on.
        toBytes().decodeToString(throwOnInvalidSequence = true)
    } catch (e: CharacterCodingException) {
        "<failed to format HexString as ASCII>"
    }
}

fun HexString.toBCDInt(): Int {
    return toBytes().toBCDInt()
}

fun HexString.toBCDLong(): Long {
    return toBytes().toBCDLong()
}

fun String.toHexString(): HexString? {
    return HexString.create(this)
}

/**
 * Throws IllegalArgumentException for invalid text, whereas toHexString returns null.
 */
fun String.hex(): HexString = hex(this)

fun HexString.toInt(): Int {
    return toBytes().toInt()
}
