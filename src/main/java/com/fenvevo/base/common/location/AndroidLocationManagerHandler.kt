/*
 * Schedules and cancels delayed empty messages on the main thread; delivering a message with what
 * 0 stops location updates on the AndroidLocationManager, if it is still reachable.
 */
package com.fenvevo.base.common.location

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.lang.ref.WeakReference

class AndroidLocationManagerHandler(
    androidLocationManager: AndroidLocationManager
) : LocationManagerHandler {

    /**
     * Returning true marks each message as handled by handleMessage.
     */
    private val handler = Handler(Looper.getMainLooper()) { msg ->
        handleMessage(msg)
        true
    }
    /**
     * Held weakly so a pending delayed message does not keep the manager alive.
     */
    private val androidLocationManagerRef: WeakReference<AndroidLocationManager> =
        WeakReference(androidLocationManager)

    override fun handleMessage(msg: Message) {
        val locationManager = androidLocationManagerRef.get()
        when {
            // If the manager was collected, the message is ignored.
            locationManager != null && msg.what == 0 -> {
                locationManager.stopLocationUpdates()
            }
        }
    }

    override fun sendEmptyMessageDelayed(what: Int, delayMillis: Long): Boolean {
        return handler.sendEmptyMessageDelayed(what, delayMillis)
    }

    override fun removeMessages(what: Int) {
        handler.removeMessages(what)
    }
}
