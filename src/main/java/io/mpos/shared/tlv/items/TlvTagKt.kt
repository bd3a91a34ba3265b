/*
 * tag() builds a TlvTag from a hex literal, e.g. tag("9F1D").
 */
@file:JvmName("TlvTagKt")

package io.mpos.shared.tlv.items

import io.mpos.shared.hexstring.hex

private const val TAG_CLASS_MASK = 0xC0
private const val TAG_TYPE_MASK = 0x20

fun tag(string: String) = TlvTag(hex(string))
