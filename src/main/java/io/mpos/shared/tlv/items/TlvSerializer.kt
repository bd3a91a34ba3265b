/*
 * Turns TLV items into bytes as tag, then length, then value. Constructed items recurse into their
 * subitems, and the length field uses the short or long form depending on size.
 * serializeToTlvHexBuffer adds a two-byte size prefix in front of the whole list.
 */
package io.mpos.shared.tlv.items

import io.mpos.shared.toByteArray
import io.mpos.shared.toVariableLengthByteArray
import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.hex
import io.mpos.shared.hexstring.toBytes
import io.mpos.shared.hexstring.toHexString

class TlvSerializer {
    fun serialize(item: TlvItem): ByteArray {
        var result: ByteArray = byteArrayOf()
        if (item is TlvPrimitiveItem) {
            val valueBytes = item.value.toBytes()
            // Primitive layout, e.g. tag 9F6C with value 0001 gives 9F 6C 02 00 01; an item of any
            // other kind adds nothing, so the result stays empty.
            result += item.tag.value.toBytes() + serializedLength(valueBytes.size) + valueBytes
        } else if (item is TlvConstructedItem) {
            // Children are serialized first because the parent's length must count their full
            // encoded bytes, nested tags and lengths included.
            var subItemBytes: ByteArray = byteArrayOf()
            for (subItem in item.subitems) {
                subItemBytes += serialize(subItem)
            }
            result += item.tag.value.toBytes() + serializedLength(subItemBytes.size) + subItemBytes
        }

        return result
    }

    fun serialize(items: Iterable<TlvItem>): ByteArray {
        var result: ByteArray = byteArrayOf()
        for (item in items) {
            result += serialize(item)
        }
        return result
    }

    private fun serializedLength(length: Int): ByteArray {
        // Short form: lengths 0 to 127 fit in one byte, e.g. 5 becomes 05.
        if (length <= MAX_LENGTH_FOR_7_BITS) {
            return byteArrayOf(length.toByte())
        }

        // Long form: the length is written in the bytes produced by toVariableLengthByteArray, and
        // the leading byte carries how many of those bytes follow.
        val lengthBuffer = length.toVariableLengthByteArray()

        //Set first bit to 1
        val firstByte = ((lengthBuffer.size) or LENGTH_CONSTRUCTED_FLAG_MASK).toByte()

        val result = byteArrayOf(firstByte)

        return result + lengthBuffer
    }

    fun serializeToTlvHexBuffer(items: Iterable<TlvItem>): HexString {
        val serialized = serialize(items).toHexString()
        // The prefix is the hex string's own length, written as two bytes by toByteArray(2), and
        // placed before the payload.
        return serialized.length.toByteArray(2).toHexString() + serialized
    }

    companion object {
        const val MAX_LENGTH_FOR_7_BITS = 0x7F
    }
}
