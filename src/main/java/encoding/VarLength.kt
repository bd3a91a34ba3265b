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
        val lengthBytes = util.HexFormatter.encodeInt(length, 1, 4, true)
        return byteArrayOf((0x80 or lengthBytes.size).toByte()) + lengthBytes
    }
}
