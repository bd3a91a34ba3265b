/*
 * Top-level shortcuts that each build a new TlvSerializer and delegate to it.
 */
@file:JvmName("TlvSerializerKt")

package io.mpos.shared.tlv.items

fun serialize(item: TlvItem): ByteArray {
    return TlvSerializer().serialize(item)
}

fun serialize(items: Iterable<TlvItem>): ByteArray {
    return TlvSerializer().serialize(items)
}
