/*
 * Holds one primitive TLV element, a tag plus its raw hex value, which defaults to the empty hex
 * string. Equality and hash use only tag and value, and the second constructor wraps a raw hex tag
 * in a TlvTag.
 */
package io.mpos.shared.tlv.items

import io.mpos.shared.hexstring.HexString

data class TlvPrimitiveItem(override val tag: TlvTag, val value: HexString = HexString.empty): TlvItem(tag) {

    constructor(tagString: HexString, value: HexString) : this(TlvTag(tagString), value)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TlvPrimitiveItem) return false

        if (tag != other.tag) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        var result = tag.hashCode()
        result = 31 * result + value.hashCode()
        return result
    }

    override fun toString(): String {
        return "TLVItem(tag=$tag value=$value)"
    }
}
