package app.device2

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.util.concurrent.locks.ReentrantLock
import kotlin.jvm.internal.Ref

/**
 * Keeps the start and end point of the current trip: the taximeter switching to busy marks the
 * start, switching back the end. requestTripPoints resolves their addresses in the background.
 */
object TaskRunner {
    private var context: Context? = null
    private var start: AddressResolver? = null
    private var end: AddressResolver? = null
    private val lock = ReentrantLock()

    fun setService(service: Context?) {
        context = service
    }

    fun setTaxameterOn(on: Boolean) {
        val point = AddressResolver(true, System.currentTimeMillis())
        point.location = lastLocation()
        if (on) {
            start = point
            end = null
        } else if (start != null) {
            end = point
        }
    }

    /** Calls back on the main thread with success and the two points (null when unknown). */
    fun requestTripPoints(callback: (Boolean, AddressResolver?, AddressResolver?) -> Unit) {
        val ctx = context
        val first = start
        val last = end ?: AddressResolver(false, System.currentTimeMillis()).also { it.location = lastLocation() }
        val handler = Handler(Looper.getMainLooper())
        if (ctx == null || first == null) {
            handler.post { callback(false, first, end) }
            return
        }
        val ok = Ref.BooleanRef()
        val task = AddressLookupTask(first, Geocoder(ctx), Ref.ObjectRef<Address?>(), last, lock,
            Ref.ObjectRef<Long>(), ok, handler) { callback(ok.element, first, last) }
        Thread(task, "TripPoints").start()
    }

    private fun lastLocation(): Location? {
        val manager = context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return null
        return try {
            manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        } catch (e: SecurityException) {
            Log.e("TaskRunner", "location permission missing", e)
            null
        }
    }
}

/**
 * Resolves both points under the lock, stores the first address, the time taken and the result,
 * then posts onDone to the handler.
 */
fun lookupAddress(
    resolver: AddressResolver,
    geocoder: Geocoder,
    addressRef: Ref.ObjectRef<Address?>,
    secondaryResolver: AddressResolver,
    lock: ReentrantLock,
    elapsedRef: Ref.ObjectRef<Long>,
    resultFlag: Ref.BooleanRef,
    handler: Handler,
    onDone: () -> Unit
) {
    val begin = System.currentTimeMillis()
    lock.lock()
    try {
        resolver.resolveAddressBlocking(geocoder)
        secondaryResolver.resolveAddressBlocking(geocoder)
        addressRef.element = resolver.address
        resultFlag.element = true
    } catch (e: Exception) {
        Log.e("TaskRunner", "lookupAddress", e)
        resultFlag.element = false
    } finally {
        elapsedRef.element = System.currentTimeMillis() - begin
        lock.unlock()
    }
    handler.post(onDone)
}
