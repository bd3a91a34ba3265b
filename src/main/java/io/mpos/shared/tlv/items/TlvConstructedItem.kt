/*
 * Holds a tag with nested items, and equality ignores the order of the subitems by using
 * contentEquals.
 */
package io.mpos.shared.tlv.items

import io.mpos.shared.hexstring.HexString

internal data class TlvConstructedItem(override val tag: TlvTag, val subitems: List<TlvItem> = listOf()): TlvItem(tag) {

    constructor(tagString: HexString, subitems: List<TlvItem>): this(TlvTag(tagString), subitems)

    override fun equals(other: Any?): Boolean {
        return this === other || other is TlvConstructedItem
                && tag == other.tag
                && subitems contentEquals other.subitems
    }

    override fun hashCode(): Int {
        // Summing the subitem hashes does not depend on their order, which keeps hashCode
        // consistent with the order-insensitive equals.
        return 31 * tag.hashCode() + subitems.fold(0) { acc, item -> acc + item.hashCode() }
    }

    override fun toString(): String {
        return "TLVItem(tag=$tag subitems=$subitems)"
    }

}
