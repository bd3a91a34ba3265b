/*
 * Builds the wire form of an ApduCommand: the four header bytes, then optionally a one- or
 * two-byte length and the data, then a trailing zero byte.
 */
package io.mpos.shared.apdu

import io.mpos.shared.toByteArray

/**
 * Serializes [ApduCommand] instances into byte arrays.
 */
class ApduSerializer(val addData: Boolean = true, val useTwoBytesForLength: Boolean = false) {
    fun serialize(command: ApduCommand): ByteArray {
        var result = byteArrayOf(command.cla, command.ins, command.p1, command.p2)
        if (addData) {
            val lengthNumBytes = if (useTwoBytesForLength) 2 else 1
            val lengthBytes = command.data.size.toByteArray(size = lengthNumBytes)
            result += lengthBytes + command.data
        }

        // The final 0x00 is appended whether or not addData is set.
        result += byteArrayOf(0x00)

        return result
    }
}
