/*
 * Maps Long values to BCD digits and back. It sets no padding of its own, so TlvMapper's default
 * applies.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.toBCDLong
import io.mpos.shared.toBcdHexString

object BcdNumberMapper: TlvMapper<Long> {
    override fun fromValue(value: Long): HexString = value.toBcdHexString()
    override fun toValue(rawData: HexString) = rawData.toBCDLong()
}
