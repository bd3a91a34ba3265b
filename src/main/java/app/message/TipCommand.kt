/*
 * Builds the payload for a tip request at construction time from the amount and optional
 * percentage options. Without options, the amount goes into a fixed hex template. With options,
 * the amount and three encoded option values go into a longer template. The hex is then converted
 * to bytes.
 */
package app.message

import cardreader.CommandType
import reader.protocol.ResultCallback
import util.HexFormatter

class TipCommand(amount: Int, percentageOptions: IntArray?, callback: ResultCallback) : Message2(CommandType.Tip, callback) {
    private val percentageOptions: IntArray?
    val payload: ByteArray

    /**
     * check throws IllegalStateException unless the options are null or exactly three, which keeps
     * encodeValue's indices 0 to 2 in range.
     */
    init {
        check(!(percentageOptions != null && percentageOptions.size != 3)) { "Only supporting fixed size of 3. Code edition necessary for more flexibility." }
        this.percentageOptions = percentageOptions

        val totalAmount: String = HexFormatter.bytesToHex(
            HexFormatter.encodeInt(
                amount,
                4,
                4,
                true
            )
        )

        // Each percentage option is appended as a 4 byte encoded value.
        val message: String = if (percentageOptions == null) {
            "001E00011D001AC004${totalAmount}E112C50400000064C504000000C8C5040000012C"
        } else {
            "002D00011D0029C004${totalAmount}E021EA09C3010AC404${encodeValue(0)}EA09C3010FC404${encodeValue(1)}EA09C30114C404${
                encodeValue(
                    2
                )
            }"
        }

        payload = HexFormatter.stringToBytes(message)
    }

    /**
     * Falls back to 0 when no options were given, though it is only called on the branch where
     * they exist.
     */
    private fun encodeValue(index: Int): String {
        return HexFormatter.bytesToHex(
            HexFormatter.encodeInt(
                percentageOptions?.get(index) ?: 0,
                4,
                4,
                true
            )
        )
    }

    companion object
}
