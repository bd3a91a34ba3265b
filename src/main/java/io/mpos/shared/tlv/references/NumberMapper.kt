/*
 * Maps Long values to plain binary integers rather than decimal digits. fromValue renders the
 * bytes from toVariableLengthByteArray as hex, and toValue reads the bytes back with toLong.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.toBytes
import io.mpos.shared.hexstring.toHexString
import io.mpos.shared.hexstring.toLong
import io.mpos.shared.toVariableLengthByteArray

object NumberMapper : TlvMapper<Long> {
    override fun fromValue(value: Long): HexString {
        return value.toVariableLengthByteArray().toHexString()
    }

    override fun toValue(rawData: HexString): Long {
        return rawData.toBytes().toLong()
    }
}
