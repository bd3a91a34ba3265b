/*
 * Compares two TLV item collections as multisets: the sizes must match and each item must be
 * matched exactly once, in any order.
 */
package io.mpos.shared.tlv.items

internal infix fun Iterable<TlvItem>.contentEquals(other: Iterable<TlvItem>): Boolean {
    val selfCopied = toList()
    val otherCopied = other.toList()
    if (selfCopied.size != otherCopied.size) return false

    val otherMutableList = otherCopied.toMutableList()
    selfCopied.forEach { selfItem ->
        val index = otherMutableList.indexOf(selfItem)
        if (index < 0) return false
        // Removing the match keeps duplicates counted, so [A, A] against [A, B] fails on the
        // second A.
        otherMutableList.removeAt(index)
    }

    return true
}
