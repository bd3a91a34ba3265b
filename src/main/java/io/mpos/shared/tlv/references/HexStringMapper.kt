/*
 * Identity mapper: hex values pass through unchanged in both directions.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString

object HexStringMapper: TlvMapper<HexString> {
    override fun fromValue(value: HexString) = value
    override fun toValue(rawData: HexString)  = rawData
}
