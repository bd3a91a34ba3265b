/*
 * Wraps a hex tag and works out its class and type lazily from the first byte. Equality and hash
 * use only the hex value.
 */
package io.mpos.shared.tlv.items

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.toBytes

data class TlvTag(val value: HexString) {
    /**
     * Decoded once on first use and shared by both lazy properties below.
     */
    private val bytes: ByteArray by lazy {
        value.toBytes()
    }

    // Tag class: the two high bits of the first byte
    val tagClass: TagClass by lazy {
        // For example, a first byte of 9F masks to 80. An empty tag, or a masked value that no
        // entry matches, gives UNKNOWN.
        if (bytes.isEmpty()) TagClass.UNKNOWN else TagClass.values().firstOrNull { it.byte == (bytes[0].toInt() and 0xC0).toByte() } ?: TagClass.UNKNOWN
    }

    // Tag type: the constructed bit of the first byte
    val type: TagType by lazy {
        // For example, 9F masks to 00 and E1 masks to 20; an empty tag gives UNKNOWN.
        if (bytes.isEmpty()) TagType.UNKNOWN else TagType.values().firstOrNull { it.byte == (bytes[0].toInt() and 0x20).toByte() } ?: TagType.UNKNOWN
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TlvTag) return false

        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }

    override fun toString(): String {
        return value.toString()
    }
}
