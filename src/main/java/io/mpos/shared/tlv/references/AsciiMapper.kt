/*
 * Maps strings to ASCII bytes and back. Padding 48 is the ASCII code of '0', used when
 * tlvFromValue fits a value to its length range.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.toAsciiString
import io.mpos.shared.b

object AsciiMapper: TlvMapper<String> {
    override fun fromValue(value: String) = HexString.fromAscii(value)
    override fun toValue(rawData: HexString) = rawData.toAsciiString()
    override val padding = b(48)
}
