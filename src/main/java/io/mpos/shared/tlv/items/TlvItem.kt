/*
 * Sealed parent that gives every TLV item a tag.
 */
package io.mpos.shared.tlv.items

sealed class TlvItem(open val tag: TlvTag)
