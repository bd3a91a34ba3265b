package io.mpos.shared.helper

import java.util.TimeZone

object TimeHelper {

    /**
     * The id of the device's current time zone, e.g. "Europe/Berlin", as the backend expects it
     * for localTimeZone.
     */
    @JvmStatic
    fun getCurrentTimeZoneString(): String = TimeZone.getDefault().id
}
