/*
 * Standard Base64 codec: encode cuts bytes into 6-bit symbols with BitCursor and pads to a
 * multiple of four characters, while decode works on four-character groups.
 */
package io.mpos.shared

object Base64 {
    private val encode: CharArray = (('A'..'Z') + ('a'..'z') + ('0'..'9') + '+' + '/').toCharArray()

    private fun decode(c: Char): Int = when (c) {
        in 'A'..'Z' -> c - 'A'
        in 'a'..'z' -> c - 'a' + 26
        in '0'..'9' -> c - '0' + 52
        '+' -> 62
        '/' -> 63
        '=' -> 0
        else -> throw Base64DecodingException("Bad character '$c'")
    }

    fun decode(s: String): ByteArray {
        // The output size is the unpadded character count times 6 bits, rounded down to whole
        // bytes: "TWE=" gives 3*6/8 = 2 bytes.
        val len = s.trimEnd('=').length * 6 / 8
        val bytes = ByteArray(len)
        var bi = 0
        s.chunked(4).forEach { fourBytes ->
            val c = if (fourBytes.length == 4) fourBytes else fourBytes + pad[4 - fourBytes.length]
            val i = (decode(c[0]) shl 18) or (decode(c[1]) shl 12) or (decode(c[2]) shl 6) or decode(c[3])
            bytes[bi++] = (0xFF and (i shr 16)).toByte()
            if (bi < len) bytes[bi++] = (0xFF and (i shr 8)).toByte()
            if (bi < len) bytes[bi++] = (0xFF and i).toByte()
        }
        return bytes
    }

    private val pad = arrayOf("", "=", "==", "===")

    fun encode(a: ByteArray, padded: Boolean = true): String {
        // Four characters for each started three-byte group: 2 bytes give 4, of which BitCursor
        // fills 3 and pad adds one '='.
        val len = 4 * ((a.size + 2) / 3)
        val sb = StringBuilder(len)
        val i = BitCursor(a, 6)
        while (i.hasNext()) {
            sb.append(encode[i.next()])
        }
        if (padded) sb.append(pad[len - sb.length])
        return sb.toString()
    }
}
