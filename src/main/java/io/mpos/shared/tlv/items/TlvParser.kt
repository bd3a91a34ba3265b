package io.mpos.shared.tlv.items

import io.mpos.shared.CommonResult
import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.toBytes
import io.mpos.shared.hexstring.toHexString
import io.mpos.shared.hexstring.toInt
import io.mpos.shared.tlv.ByteBuffer

/**
 * Holds no state between calls; each parse builds its own buffer.
 */
internal class TlvParser {

    fun parse(hexString: HexString): CommonResult<List<TlvItem>, TlvError> = parse(hexString.toBytes())

    fun parse(bytes: ByteArray): CommonResult<List<TlvItem>, TlvError> {

        val result = mutableListOf<TlvItem>()

        val buffer = ByteBuffer(bytes)

        // Leading zero bytes are skipped before the first tag is read.
        buffer.skipHeadZeros()

        // Parsing an empty string is valid (i.e. to have no tags), but returns 0 items.
        if (buffer.isEmpty()) return CommonResult.Success(result)

        // Each pass consumes at least a tag and a length byte. The first error ends the loop and
        // drops the items parsed so far.
        while (true) {
            when (val parseResult: CommonResult<TlvItem, TlvError> = parseNextItem(buffer)) {
                is CommonResult.Error -> return parseResult
                is CommonResult.Success -> {
                    result += parseResult.value
                    // Stops right after an item that ends exactly at the buffer end.
                    if (buffer.isEmpty()) break
                }
            }
        }

        return CommonResult.Success(result)

    }

    private fun assembleItem(buffer: ByteBuffer, length: Int, tag: TlvTag)
            : CommonResult<TlvItem, TlvError> {
        // A length of 0 gives an empty value: an empty primitive, or a constructed item with no
        // subitems.
        val value = buffer.next(length)
        // We don't have enough remaining bytes, so don't assemble the item
        value ?: return CommonResult.Error(TlvError("There are not enough bytes in buffer"))

        return when (tag.type) {
            TagType.UNKNOWN -> CommonResult.Error(TlvError("Unknown type of tag, cannot assemble the item"))
            TagType.PRIMITIVE -> CommonResult.Success(TlvPrimitiveItem(tag, value.toHexString()))
            TagType.CONSTRUCTED -> {
                // The value is parsed as a separate buffer, so nested items must fit exactly
                // within it. Leading zeros there are skipped as well.
                when (val parsed: CommonResult<List<TlvItem>, TlvError> = parse(value)) {
                    is CommonResult.Error -> parsed
                    is CommonResult.Success -> CommonResult.Success(TlvConstructedItem(tag, parsed.value))
                }
            }
        }
    }

    /**
     * Gets the length of the next TLV item from the buffer.
     *
     * The length field can be 1 to 5 bytes long. If the MSB of the first byte is not set, the first byte is the length itself.
     * Otherwise the lower 7 bits of the first byte tell how many subsequent bytes encode the length.
     * An example of the length field looks like
     * - `0x45` - length of one single byte, first byte is `0x45` which tells you that the length is `0x45`;
     * - `0x8145` - length of two bytes, first byte is `0x81` which tells you that the length is `0x45`, which can be encoded in one byte;
     * - `0x8245F1` - length of three bytes, first byte is `0x82` tells you that the length is `0x45F1`, which requires two bytes to be encoded;
     * - `0x834590D1` - length of four bytes, first byte is `0x83` which tells you that the length is `0x4590D1` which cannot be encoded in one or two bytes; You really have a huge block of data;
     * @param buffer The byte buffer to analyze.
     */
    private fun parseItemLength(buffer: ByteBuffer)
            : CommonResult<Int, TlvError> {
        /* Get the first byte of the length field. If it is not in the buffer, all wrong. */
        val firstByte = buffer.next() ?: return CommonResult.Error(TlvError("TLV Item should have a length byte[s]"))

        /* Check if the MSB is set to determine whether to treat the first byte as length or a length of the length. */
        val isLengthEncoded = (firstByte.toInt() and LENGTH_CONSTRUCTED_FLAG_MASK) != 0
        // Just return the length if it is in the first byte.
        if (!isLengthEncoded) return CommonResult.Success(firstByte.toInt())

        // Remove the MSB to get the count of subsequent bytes denoting the length.
        val remainingLengthBytesCount = firstByte.toInt() and LENGTH_BYTES_MASK

        /*
        Gets in trouble if it is more than LENGTH_MAX_INTEGER_BYTES, since we will be unpacking the length into a 32-bit space,
        which is four 1-byte values. If it is more than 4-bytes assume that the buffer is wrong.
         */
        if (remainingLengthBytesCount > LENGTH_MAX_INTEGER_BYTES) return CommonResult.Error(TlvError(
            "Length byte exceed ${LENGTH_MAX_INTEGER_BYTES} bytes valueFrom"))
        // Checked up front, so the non-null assertion in the loop below never fails.
        if (!buffer.hasMore(remainingLengthBytesCount)) return CommonResult.Error(TlvError(
            "Wrong length byte valueFrom"))
        // 0x80 gives length 0 because the loop runs zero times.
        var length = 0
        /* Taking each byte from the buffer as unsigned and bitwise add this to the length. */
        for (i in 0 until remainingLengthBytesCount)
            // For 82 45 F1: (0x45 shl 8) or 0xF1 = 0x45F1 = 17905. The mask keeps bytes above 0x7F
            // unsigned.
            length = (length shl 8) or (buffer.next()!!.toInt() and 0xFF)

        if (length < 0) return CommonResult.Error(TlvError(
            "Wrong length byte valueFrom"))

        return CommonResult.Success(length)
    }

    /**
     * Parses next complete tag from the buffer.
     * @param buffer The byte buffer to analyze.
     */
    private fun parseNextItem(buffer: ByteBuffer)
            : CommonResult<TlvItem, TlvError> = parseNextTag(buffer).let { parsedTag ->
        when (parsedTag) {
            is CommonResult.Error -> parsedTag
            is CommonResult.Success -> parseItemLength(buffer).let { lengthByte ->
                when (lengthByte) {
                    is CommonResult.Error -> lengthByte
                    is CommonResult.Success -> assembleItem(buffer, lengthByte.value, parsedTag.value)
                }
            }
        }
    }

    /**
     * Parse a tag from the byte buffer and move the buffer position to the next byte.
     * @param buffer [ByteBuffer] with the rest of the byte array
     * @return result with [TlvTag] in success, [TlvError] in case of an error
     */
    private fun parseNextTag(buffer: ByteBuffer): CommonResult<TlvTag, TlvError> {

        // Sign extension of the byte does not affect the 0x1F mask test below.
        val firstByte = buffer.next()
            ?: return CommonResult.Error(TlvError("Byte buffer is empty"))

        /* The tag may span several bytes. If all the five lower bits of the first byte are set, the tag continues
        with subsequent bytes, and every subsequent byte that has its MSB set is followed by yet another one. */
        val tagContent = mutableListOf(firstByte)
        // Example: 9F 02 reads a second byte because 0x9F has all five low bits set. 02 has its
        // MSB clear, so the tag is "9F02". DF 81 01 gives "DF8101".
        if (firstByte.toInt() and TAG_SIZE_PRIMARY_MASK_ADD_SUBSEQUENT == TAG_SIZE_PRIMARY_MASK_ADD_SUBSEQUENT)
            do {
                val subsequentByte = buffer.next()
                    ?: return CommonResult.Error(TlvError("Byte buffer is empty, missing subsequent byte"))
                tagContent += subsequentByte
            } while (subsequentByte.toInt() and TAG_SIZE_CONSECUTIVE_MASK_ADD_SUBSEQUENT == TAG_SIZE_CONSECUTIVE_MASK_ADD_SUBSEQUENT)

        // The tag keeps all of its raw bytes as hex.
        return CommonResult.Success(TlvTag(tagContent.toByteArray().toHexString()))
    }

    // Parses a hex string that has a length preceded to it.
    fun parseAsTlvHexBuffer(hexString: HexString): CommonResult<List<TlvItem>, TlvError> {
        // The string should have at least the length field
        if (hexString.length < 2)
            // Fewer than two characters cannot hold the length prefix.
            return CommonResult.Error(TlvError("HexString is too short to parse as a Tlv hex buffer: $hexString"))
        // The first two characters are the length prefix; the rest is the value.
        val lengthHexChars = hexString.splitFromStart(2)

        val length = lengthHexChars.first.toBytes().toInt()
        val value = lengthHexChars.second
        // The value must match the prefix exactly; no padding or truncation is tolerated.
        if (value.length != length)
            return CommonResult.Error(TlvError(
                "Length field does not match the measured length: $length != ${value.length}, for hex string: $hexString"))

        return parse(value.toBytes())
    }

}
