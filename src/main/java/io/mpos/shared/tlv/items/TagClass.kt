package io.mpos.shared.tlv.items

/**
 * The class of a BER-TLV tag, from the two high bits of its first byte.
 */
enum class TagClass(val byte: Byte) {
    UNIVERSAL(0x00),
    APPLICATION(0x40),
    CONTEXT_SPECIFIC(0x80.toByte()),
    PRIVATE(0xC0.toByte()),
    UNKNOWN(0xFF.toByte())
}
