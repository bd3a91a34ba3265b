/*
 * Turns a Location into an Android Address through the platform Geocoder and formats it as three
 * text lines. A caller sets location, then calls resolveAddressBlocking on a thread that may
 * block, then reads addressLines. The blocking call waits for the result both on the callback API
 * of API 33 and later and on the older synchronous call.
 */
package app.device2

import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.util.Log
import java.util.concurrent.CountDownLatch

class AddressResolver(val isEnabled:  Boolean,val timestamp: Long) {

    var location: Location? = null
    var address: Address? = null
        private set

    /**
     * Writes address as a side effect. It is null when location is missing or the geocoder reports
     * an error, and otherwise the first match, or null if there is none. An exception leaves the
     * field as it was.
     */
    @Suppress("DEPRECATION")
    fun resolveAddressBlocking(geocoder: Geocoder) {
        val lat = this.location?.latitude
        val lon = this.location?.longitude
        if (lat == null || lon == null) {
            this.address = null
            Log.e("ReceiptSupport", "getAddressBlocking: no location")
            return
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Ab API 33 antwortet der Geocoder asynchron, daher auf das Ergebnis warten
                val latch = CountDownLatch(1)
                geocoder.getFromLocation(lat, lon, 1, object : Geocoder.GeocodeListener {
                    override fun onGeocode(addresses: MutableList<Address>) {
                        this@AddressResolver.address = addresses.firstOrNull()
                        Log.d("ReceiptSupport", "getAddressBlocking countDown latch")
                        latch.countDown()
                    }

                    override fun onError(errorMessage: String?) {
                        this@AddressResolver.address = null
                        Log.e("ReceiptSupport", "getAddressBlocking: onError $errorMessage")
                        latch.countDown()
                    }
                })
                Log.d("ReceiptSupport", "getAddressBlocking await latch")
                // Returns only after onGeocode or onError has counted the latch down, so the
                // caller sees the field already written.
                latch.await()
            } else {
                this.address = geocoder.getFromLocation(lat, lon, 1)?.firstOrNull()
                Log.d("ReceiptSupport", "getAddressBlocking block done")
            }
        } catch (e: Exception) {
            Log.e("ReceiptSupport", "getAddressBlocking: getFromLocation $e")
        }
    }

    /**
     * Always returns three entries, and unset ones stay empty. With street Main St, name 12, zip
     * 12345 and city Town it yields [Main St, 12345 Town, 12]. With no street, name fills the
     * first line and the third stays empty.
     */
    val addressLines: Array<String> get() {
        val addr = this.address
        var result = arrayOf("","","")
        if (addr != null) {
            val zip = addr.postalCode
            val name = addr.featureName
            val city = addr.locality
            val street = addr.thoroughfare

            if (street.isNullOrEmpty() == false) {
                result[0] = street
            } else if (name.isNullOrEmpty() == false) {
                result[0] = name
            }

            if (zip.isNullOrEmpty() == false && city.isNullOrEmpty() == false) {
                result[1] = "$zip $city"
            } else if (city.isNullOrEmpty() == false) {
                result[1] = city
            }

            if (street.isNullOrEmpty() == false && name.isNullOrEmpty() == false) {
                result[2] = "$name"
            }
        } else  {
            // With no address but a known location, the first line shows raw latitude and
            // longitude to five decimals, formatted in the default locale.
            val loc = this.location
            if (loc != null) {
                result[0] = "Länge/Breite: %.5f %.5f".format(loc.latitude, loc.longitude)
            }
        }
        return result
    }


}
