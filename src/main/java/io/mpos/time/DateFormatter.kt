/*
 * Converts between strings and Dates using one SimpleDateFormat pattern fixed at construction. A
 * failed parse is logged as a warning and yields null.
 */
package io.mpos.time

import io.mpos.logger.logWarn
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

internal class DateFormatter(format: String) {
    private val format = SimpleDateFormat(format)

    fun dateFromString(string: String): Date? {
        var result: Date? = null
        try {
            // Text that does not match the pattern leaves result null.
            result = format.parse(string)
        }catch (parseException: ParseException) {
            logWarn("DateFormatter", "Received invalid date string '${string}'  for given format: ${format.toPattern()}")
        }
        return result
    }

    fun stringFromDate(date: Date): String = format.format(date)
}
