package io.mpos.shared.tlv.items

import io.mpos.shared.CommonResult
import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.hex
import io.mpos.shared.hexstring.toBytes

/**
 * Throws IllegalArgumentException on a parse error and NoSuchElementException on empty input.
 * Items after the first are ignored.
 */
internal fun tlvItem(tlvString: HexString): TlvItem = tlvItems(tlvString).first()

/**
 * Creates a primitive TlvItem from the given tag and value [String]s.
 * This fun expects hex [String]s to be in, similarly to [hex] function.
 */
internal fun tlvItem(tag: String, value: HexString): TlvItem = tlvItem(tag.hex(), value)

/**
 * Creates a primitive TlvItem from the given tag and value [String]s.
 * This fun expects hex [String]s to be in, similarly to [hex] function.
 */
internal fun tlvItem(tag: String, value: String): TlvItem = tlvItem(tag.hex(), value.hex())

/**
 * Parses the first TlvItem from the given TLV [String].
 * This fun expects a hex [String] to be in, similarly to [hex] function.
 */
internal fun tlvItem(tlvString: String) = tlvItem(tlvString.hex())

/**
 * Builds the item directly without parsing, so the tag's type is not checked.
 */
internal fun tlvItem(tag: HexString, value: HexString): TlvItem = TlvPrimitiveItem(TlvTag(tag), value)

/**
 * Parse a [HexString] into list of [TlvItem]s.
 * @param tlvString the string to parse
 * @return the list of parsed [TlvItem]
 */
internal fun tlvItems(tlvString: HexString): List<TlvItem> {

    // Turns the parser's error result into an IllegalArgumentException carrying the same message.
    return when (val result = TlvParser().parse(tlvString.toBytes())) {
        is CommonResult.Success -> result.value
        is CommonResult.Error -> throw IllegalArgumentException(result.error.message)
    }

}

/**
 * Mask of the bits needed to parse the Tag.
 * If in the first byte all of these bits are set, this tag has another octet of the tag ID.
 */
internal const val TAG_SIZE_PRIMARY_MASK_ADD_SUBSEQUENT = 0x1F

/**
 * Mask of the bits needed to identify the Tag to have another octet.
 * When you read a tag size byte and any of these bits are set, you have another byte of the tag ID
 * to look further for.
 */
internal const val TAG_SIZE_CONSECUTIVE_MASK_ADD_SUBSEQUENT = 0x80

/**
 * Mask that has the MSB flipped, used to determine whether the length is complex or not
 */
internal const val LENGTH_CONSTRUCTED_FLAG_MASK = 0x80

/**
 * Mask that filters only lower 7 bits, used together with [LENGTH_CONSTRUCTED_FLAG_MASK] to make sure what length of length value is complex
 */
internal const val LENGTH_BYTES_MASK = 0x7F

/**
 * Number of bytes that can be stored in the integer
 */
internal const val LENGTH_MAX_INTEGER_BYTES = 4
