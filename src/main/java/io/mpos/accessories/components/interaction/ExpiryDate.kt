/*
 * Holds a card expiry date as a year and a month, checked on construction, so every instance has a
 * year above 0 and a month from 1 to 12.
 */
package io.mpos.accessories.components.interaction

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException

data class ExpiryDate(val year: Int, val month: Int) {

    companion object {
        private const val LAST_MONTH_IN_YEAR = 12

        /**
         * Parses a date in the form "month/year".
         */
        fun parse(date: String): ExpiryDate {
            // The month comes first, so "3/7" gives ExpiryDate(7, 3), with the year kept as
            // written. Input without a slash or with non-numeric parts throws from the indexing or
            // from toInt.
            val split = date.split("/")
            val month = split[0]
            val year = split[1]
            return ExpiryDate(year.toInt(), month.toInt())
        }
    }

    init {
        if (year <= 0) {
            throw MposRuntimeException(
                ErrorType.PARAMETER_INVALID,
                "year($year) has to be greater than 0"
            )
        }

        if (month < 1 || month >= 13) {
            throw MposRuntimeException(
                ErrorType.PARAMETER_INVALID,
                "month($month) has to be within [1;12]"
            )
        }
    }
}
