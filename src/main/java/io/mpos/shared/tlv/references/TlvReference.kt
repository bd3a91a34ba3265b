package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.tlv.items.TlvItem
import io.mpos.shared.tlv.items.TlvPrimitiveItem
import io.mpos.shared.tlv.items.TlvTag

/**
 * A known data object: its tag, the allowed length of its value and what it means.
 */
interface TlvReference {

    val tag: TlvTag

    val length: TlvDataLength

    val shortDescription: String

    /**
     * The short description unless the reference tells more.
     */
    val longDescription: String
        get() = shortDescription

    fun tlv(rawData: HexString): TlvPrimitiveItem

    fun firstItemIn(items: Iterable<TlvItem>?): TlvItem?
}
