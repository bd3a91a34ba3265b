/*
 * Converts byte arrays into numbers and hex text. BCD decoding splits each byte into two decimal
 * digits, plain integer decoding reads the bytes big-endian, and toHexString builds an uppercase
 * HexString.
 */
@file:JvmName("ByteArrayTransformExtensionsKt")

package io.mpos.shared.hexstring

fun ByteArray.toBCDInt(): Int {
    // Truncates the Long to Int, so a BCD value above Int.MAX_VALUE wraps.
    return this.toBCDLong().toInt()
}

private fun ByteArray.toBCDListOfDigits(): List<Int> {
    val digits = mutableListOf<Int>()

    for (byte in this) {
        // Series of digits stored in big-endian fashion from left to right.
        digits.add((byte.toInt() and 0xF0) shr 4)
        digits.add(byte.toInt() and 0xF)
    }

    return digits
}

fun ByteArray.toBCDLong(): Long {
    var value: Long = 0
    val digits = this.toBCDListOfDigits()
    for (digit in digits) {
        // For example, bytes 0x12 0x34 give the digits 1, 2, 3, 4 and the value 1234. Nibbles
        // above 9 are not rejected: 0x1A gives 1*10+10 = 20.
        value = 10 * value + digit
    }

    return value
}

fun ByteArray.toBigEndian(): ByteArray {
    // Copies first, so the receiver stays unchanged; the method only reverses the byte order.
    val newArray = copyOf()
    newArray.reverse()
    return newArray
}

fun ByteArray.toHexString(): HexString {
    val stringBuilder = StringBuilder()

    for (int in this) {
        stringBuilder.append("0123456789ABCDEF"[(int.toInt() and 0xF0).ushr(4)])
        stringBuilder.append("0123456789ABCDEF"[(int.toInt() and 0x0F)])
    }

    return stringBuilder.toString().toHexString()
        ?: throw IllegalArgumentException("Can't create HEX string from the byte array")
}

fun ByteArray.toInt(): Int {
    return toLong().toInt()
}

fun ByteArray.toLong(): Long {
    // Big endian algorithm
    var value: Long = 0

    for (byte in this) {
        value = value shl 8
        // Masking with 0xFF stops negative bytes from sign-extending, so 0x01 0xFF gives 511. With
        // more than eight bytes, the leading bytes are shifted out.
        value = value or (byte.toLong() and 0xFFL)
    }

    return value
}
