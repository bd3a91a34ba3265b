package io.mpos.shared.tlv.items

/**
 * Whether a BER-TLV tag holds a value (primitive) or further objects (constructed), from bit 6
 * of its first byte.
 */
enum class TagType(val byte: Byte) {
    PRIMITIVE(0x00),
    CONSTRUCTED(0x20),
    UNKNOWN(0xFF.toByte())
}
