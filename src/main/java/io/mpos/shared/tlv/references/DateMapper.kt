/*
 * Maps dates to a six-digit yyMMdd value, using one shared formatter both ways.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.hex
import io.mpos.shared.hexstring.toHexString
import io.mpos.time.DateFormatter
import java.util.Date

object DateMapper: TlvMapper<Date> {
    private val dateFormatter = DateFormatter("yyMMdd")

    override fun fromValue(value: Date): HexString {
        // The digit string is read as hex, so each digit becomes one nibble and six digits give
        // three bytes. If that conversion returns null, the fallback is 000000.
        return dateFormatter.stringFromDate(value).toHexString() ?: hex("000000")
    }

    override fun toValue(rawData: HexString): Date? {
        return dateFormatter.dateFromString(rawData.toString())
    }
}
