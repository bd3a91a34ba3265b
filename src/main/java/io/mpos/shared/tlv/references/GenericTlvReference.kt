/*
 * Reference for any tag that keeps its value as raw hex. It has a flexible length by default, and
 * its description names the tag unless one is given.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.tlv.items.TlvTag

class GenericTlvReference(tag: TlvTag, length: TlvDataLength = TlvDataLength.Flexible, override val shortDescription: String = "Generic reference for tag $tag"): AbstractTlvReference<HexString>(tag, HexStringMapper, length)
