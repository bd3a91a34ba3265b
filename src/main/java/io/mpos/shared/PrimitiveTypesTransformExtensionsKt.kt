/*
 * Converts Int and Long values to big-endian byte arrays of minimal or fixed length, or to packed
 * BCD, and from there to HexString through toHexString. The Int versions widen to Long first.
 */
@file:JvmName("PrimitiveTypesTransformExtensionsKt")

package io.mpos.shared

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.toHexString

fun Int.toBcdHexString(): HexString = this.toLong().toBcdHexString()

fun Int.toByteArray(size: Int = 4): ByteArray =
    toLong().toByteArray(size)

fun Byte.toHexString() =
    byteArrayOf(this).toHexString()

fun Int.toVariableLengthByteArray() =
    this.toLong().toVariableLengthByteArray()

fun Long.toBcdHexString(): HexString = this.toBcdByteArray().toHexString()

fun Long.toByteArray(size: Int = 8): ByteArray {
    val bytes = this.toVariableLengthByteArray()

    return padByteArrayToLength(bytes, size)
}

fun Int.toHexString(): HexString = this.toVariableLengthByteArray().toHexString()

/**
 * Collects the low bytes first and then reverses them, giving minimal big-endian bytes: 0x1234
 * yields 0x12, 0x34. The do-while makes 0 yield the single byte 0x00.
 */
fun Long.toVariableLengthByteArray(): ByteArray {
    var bytes = ByteArray(0)
    var value = this
    do {
        bytes += (value and 0xFF).toByte()
        value = value shr 8
    } while (value > 0)
    return bytes.reversedArray()
}

fun Int.toHexString(size: Int): HexString = this.toByteArray(size).toHexString()

fun Long.toHexString(): HexString = this.toVariableLengthByteArray().toHexString()

fun Long.toHexString(size: Int): HexString = this.toByteArray(size).toHexString()

/**
 * toByte keeps the low 8 bits, so 200 becomes -56 (0xC8).
 */
fun b(theInt: Int): Byte = theInt.toByte()

val Int.byte: Byte get() = b(this)

private fun emptyByteArray(length: Int) = MutableList(length) { 0.toByte() }.toByteArray()

/**
 * A longer array keeps its last fixedSize bytes and a shorter one gets leading zeros: 0x1234
 * becomes 00 00 12 34 at size 4 and 34 at size 1.
 */
private fun padByteArrayToLength(byteArray: ByteArray, fixedSize: Int): ByteArray {
    val currentSize = byteArray.size

    return when {
        currentSize > fixedSize -> byteArray.sliceArray(currentSize - fixedSize until currentSize)
        currentSize < fixedSize -> emptyByteArray(fixedSize - currentSize) + byteArray
        else -> byteArray
    }
}

fun Long.toBcdByteArray(): ByteArray {
    val numbers = this.toListOfDigits()
    val byteArray = mutableListOf<Byte>()

    // An odd digit count gets a leading 0 so the digits pair into bytes: 123 becomes 0,1,2,3 and
    // then 0x01 0x23.
    if (numbers.size % 2 != 0) {
        numbers.add(0, 0)
    }

    for (i in 0 until numbers.size step 2) {
        byteArray.add(numbers[i].shl(4).plus(numbers[i + 1]).toByte())
    }

    return byteArray.toByteArray()
}

private fun Long.toListOfDigits(): MutableList<Int> {
    // Zero is handled on its own because the loop below adds no digit for it.
    return if (this == 0L) {
        mutableListOf(0)
    } else {
        val numbers = mutableListOf<Int>()
        var value = this

        while (value > 0) {
            numbers.add((value % 10).toInt())
            value /= 10
        }
        numbers.reverse()

        numbers
    }
}
