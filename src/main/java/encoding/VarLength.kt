package encoding

/**
 * Variable-length TLV length field: lengths below 0x80 take one byte; longer ones take a
 * 0x81/0x82/0x83/0x84 prefix (count of length bytes) followed by the length, most significant
 * byte first.
 */
object VarLength {
    @JvmStatic
    fun encode(length: Int): ByteArray {
        if (length in 0..0x7F) {
            return byteArrayOf(length.toByte())
        }
        var count = 1
        while (count < 4 && (length ushr (count * 8)) != 0) {
            count++
        }
        val out = ByteArray(count + 1)
        out[0] = (0x80 or count).toByte()
        for (i in 0 until count) {
            out[count - i] = (length ushr (i * 8)).toByte()
        }
        return out
    }
}
