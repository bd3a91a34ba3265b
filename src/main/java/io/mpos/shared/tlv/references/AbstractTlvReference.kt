/*
 * Base for typed references that tie one tag to a mapper and a length rule. They find the tag's
 * item in a list, decode its value, or build an item from a typed value. Lookups stay at the top
 * level and do not descend into constructed items.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.fitIn
import io.mpos.shared.tlv.items.TlvConstructedItem
import io.mpos.shared.tlv.items.TlvItem
import io.mpos.shared.tlv.items.TlvPrimitiveItem
import io.mpos.shared.tlv.items.TlvTag

abstract class AbstractTlvReference<V> constructor(override val tag: TlvTag, val mapper: TlvMapper<V>, override val length: TlvDataLength = TlvDataLength.Flexible): TlvReference {

    override fun tlv(rawData: HexString): TlvPrimitiveItem {
        return TlvPrimitiveItem(tag, rawData)
    }

    /**
     * Returns the first match in order, or null when the list is null or holds no item with this
     * tag.
     */
    override fun firstItemIn(items: Iterable<TlvItem>?): TlvItem? = items?.firstOrNull { it.tag == tag }

    /**
     * A constructed item under this tag gives null here, the same as no item at all.
     */
    fun firstRawDataIn(items: Iterable<TlvItem>?): HexString? = when (val item = firstItemIn(items)) {
        is TlvPrimitiveItem -> item.value
        is TlvConstructedItem -> null
        null -> null
    }

    /**
     * Decoding goes through the mapper, so the result can still be null if the mapper's toValue
     * returns null.
     */
    fun firstValueIn(items: Iterable<TlvItem>?): V? = when (val item = firstItemIn(items)) {
        is TlvPrimitiveItem -> mapper.toValue(item.value)
        is TlvConstructedItem -> null
        null -> null
    }

    /**
     * The mapper encodes the value, and fitIn then fits it to length.range using the mapper's
     * padding; tlv() skips this step.
     */
    fun tlvFromValue(value: V): TlvPrimitiveItem = TlvPrimitiveItem(tag, mapper.fromValue(value).fitIn(length.range, mapper.padding))

    /**
     * Does not check that the item's tag matches this reference.
     */
    fun valueFromTlv(tlv: TlvPrimitiveItem): V? = mapper.toValue(tlv.value)
}
