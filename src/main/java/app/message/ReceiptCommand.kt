/*
 * Builds the hex text of a transfer packet for one step of sending a receipt: either a data chunk
 * or the end marker. Each packet starts with a VarLength total length covering a fixed 6-byte
 * header count plus the data. A constant field sequence follows, then the VarLength data length
 * and the data itself. Data chunks carry extra header bytes on the first chunk and a trailing FF
 * on the last, and the length count grows to match.
 */
package app.message

import cardreader.CommandType
import encoding.VarLength as LengthCodec
import java.util.Objects
import reader.protocol.ResultCallback
import util.HexFormatter

/**
 * Builds receipt transfer payloads.
 *
 * CommandType is always [CommandType.Transfer].
 **/
class ReceiptCommand(
    private val action: Block,
    callback: ResultCallback
) : Message2(CommandType.Transfer, callback) {

    /**
     * The sealed Block type makes this when exhaustive, so a new block kind needs its own branch
     * here.
     */
    fun buildPayload(): String {
        Objects.toString(action)
        val data: String = when (action) {
            is Block.PrintReceipt -> buildDataPacket(action)
            is Block.EndBlock -> buildEndPacket()
        }

        return data
    }

    /**
     * Both lengths are VarLength encoded; with 8 data bytes the first length is 14 and the second
     * is 8.
     */
    private fun buildPacket(dataLength: Int, data: String): String {
        val encodedLength = HexFormatter.toHexString(LengthCodec.encode(headerLength() + dataLength), false)
        val encodedDataLength = HexFormatter.toHexString(LengthCodec.encode(dataLength), false)

        return "${encodedLength}01011EABAB${encodedDataLength}${data}"
    }

    private fun headerLength(): Int {
        return 1 + 1 + 2 + 2
    }

    /**
     * For a 100-byte chunk that is both first and last, the data length is 100 + 2 + 3 + 1 = 106,
     * and the packet's total length is 112.
     */
    private fun buildDataPacket(action: Block.PrintReceipt): String {
        // Adding the tag and the following 01 byte.
        var totalDataLength = action.dataBlock.size + 2
        val header = when (action.isFirstBlock) {
            false -> ""
            true -> run {
                // Adding the data header and the total data size.
                totalDataLength += 3
                "${action.dataHeader.code}${HexFormatter.toHexString(LengthCodec.encode(action.totalReceiptDataSize), false)}"
            }
        }
        val endBytes = when (action.isLastBlock) {
            false -> ""
            true -> run {
                // Adding the 1 byte of trailing 0xFF
                totalDataLength++
                "FF"
            }
        }

        return buildPacket(totalDataLength, "${action.tag}01${header}${HexFormatter.bytesToHex(action.dataBlock)}${endBytes}")
    }

    /**
     * The end packet holds only the tag and 01, so its data length is 2 and its total length is 8.
     */
    private fun buildEndPacket(): String {
        return buildPacket(dataLength = 1 + 1, "${action.tag}01")
    }

    /**
     * The tag is the first data byte of each packet: 01 for a receipt chunk and 03 for the end
     * block.
     */
    sealed class Block(val tag: String) {
        data class PrintReceipt(
            val totalReceiptDataSize: Int,
            val dataBlock: ByteArray,
            val isFirstBlock: Boolean,
            val isLastBlock: Boolean,
            val dataHeader: DataHeader
        ) :
            Block("01")

        object EndBlock : Block("03")

        private companion object
    }

    enum class DataHeader(val code: String) {
        ESC_POS("01"),

        @Suppress("unused")
        PNG("02")
    }

    private companion object
}
