package com.fenvevo.base.common.location

import android.location.LocationListener
import android.location.LocationManager

/**
 * Location updates from the platform's location manager, delivered to one listener.
 */
class AndroidLocationManager(
    private val locationManager: LocationManager,
    private val locationListener: LocationListener,
) {

    fun stopLocationUpdates() {
        locationManager.removeUpdates(locationListener)
    }
}
