/*
 * Converts a Date to and from a TLV value that holds its time of day as HHmmss digits, using one
 * shared formatter for both directions.
 */
package io.mpos.shared.tlv.references

import io.mpos.shared.hexstring.HexString
import io.mpos.shared.hexstring.hex
import io.mpos.shared.hexstring.toHexString
import io.mpos.time.DateFormatter
import java.util.Date

internal object TimeMapper : TlvMapper<Date> {

    private val timeFormatter = DateFormatter("HHmmss")

    override fun fromValue(value: Date): HexString {
        // If the formatted time gives no HexString, the fixed hex constant is written instead.
        return timeFormatter.stringFromDate(value).toHexString() ?: hex("000000")
    }

    override fun toValue(rawData: HexString): Date? {
        return timeFormatter.dateFromString(rawData.toString())
    }

}
