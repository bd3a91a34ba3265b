/*
 * Holds the four header bytes and the data field of one APDU command. It replaces the generated
 * equality, so two commands whose data arrays hold the same bytes compare equal.
 */
package io.mpos.shared.apdu

import io.mpos.shared.hexstring.toHexString

/**
 * A single APDU command.
 */
data class ApduCommand(
    val cla: Byte,
    val ins: Byte,
    val p1: Byte,
    val p2: Byte,
    val data: ByteArray = byteArrayOf()
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null) return false
        if (other !is ApduCommand) return false
        if (cla != other.cla) return false
        if (ins != other.ins) return false
        if (p1 != other.p1) return false
        if (p2 != other.p2) return false
        // contentEquals compares the array elements, while the generated equals would only compare
        // the array references.
        return data.contentEquals(other.data)
    }

    override fun hashCode(): Int {
        var result = cla.hashCode()
        result = 31 * result + ins.hashCode()
        result = 31 * result + p1.hashCode()
        result = 31 * result + p2.hashCode()
        // Data is hashed through its hex text, so equal contents give equal hashes, which keeps
        // this consistent with contentEquals above.
        result = 31 * result + data.toHexString().hashCode()
        return result
    }
}
