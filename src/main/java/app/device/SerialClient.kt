package app.device

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import welvorix.sboxapp.TerminalApplication
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

/** Queries imei and serial from the serial widget app and keeps them in the preferences. */
object SerialClient {
    class SerialInfo(val imei: String?, val serial: String?) {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is SerialInfo) return false

            if (imei != other.imei) return false
            if (serial != other.serial) return false

            return true
        }

        override fun hashCode(): Int {
            var result = imei?.hashCode() ?: 0
            result = 31 * result + (serial?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "WelvoRixSerial(imei=$imei, serial=$serial)"
        }
    }

    /**
     * callback listener to notify serial result
     */
    interface SerialListener {
        fun onSerialResult(success: Boolean, imei: String?, serial: String?)
    }

    /** The receiver for responses from the serial widget service  */
    class SerialResultReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val imei = intent.getStringExtra("imei")
            val serial = intent.getStringExtra("serial")
            Log.i("WelvoRixSerialClient", "onReceive: $intent $imei $serial")

            // Success requires both extras; a reply missing either one counts as a failure.
            SerialClient.onQueryResponse(imei != null && serial != null, imei, serial)
        }
    }

    /** A pending listener for the queryResponse result */
    private var pendingListener: SerialListener? = null
    /** The scheduled query started by scheduleQuerySerial  */
    private var scheduledQuery: ScheduledFuture<*>? = null
    /** The scheduled timeout of a running query  */
    private var scheduledTimeout: ScheduledFuture<*>? = null
    /** True while the result receiver is registered.  */
    private var receiverRegistered = false

    /** The response receiver that waits for the serial widget result intent  */
    private val resultReceiver = SerialResultReceiver()

    /**
     * The result receiver was triggered or the query timed out.
     * Notifies the pending listener once, cancels the timeout and unregisters the receiver.
     */
    @Synchronized
    private fun onQueryResponse(success: Boolean, imei: String?, serial: String?) {
        // Response or timeout
        Log.i("WelvoRixSerialClient", "queryResponse: $success $imei $serial")
        // Runs from both the receiver and the timeout task. Clearing the listener means only the
        // first of them notifies it.
        if (pendingListener != null) {
            pendingListener!!.onSerialResult(success, imei, serial)
            pendingListener = null
        }
        if (scheduledTimeout != null) {
            scheduledTimeout!!.cancel(false)
        }
        // The flag prevents a second unregister, which would throw IllegalArgumentException.
        if (receiverRegistered) {
            TerminalApplication.getAppContext()
                .unregisterReceiver(resultReceiver)
            receiverRegistered = false
        }
    }

    /** Called by scheduled timeout based on waiting for max time  */
    private fun onQueryTimeout() {
        Log.w("WelvoRixSerialClient", "querySerial: Timeout - service did not respond")
        onQueryResponse(false, null, null)
    }

    /**
     * Query imei and serial from the serial widget service.
     * The listener receives the result, or a failure if the widget is not installed,
     * can not be started or does not respond within 10 seconds.
     */
    fun querySerial(
        scheduledExecutorService: ScheduledExecutorService,
        listener: SerialListener
    ) {
        // Starting a query while one is pending replaces the earlier listener, which is then never
        // notified.
        pendingListener = listener
        val context = TerminalApplication.getAppContext()

        // is the widget installed?
        val launchIntent: Intent? = context.getPackageManager()
            .getLaunchIntentForPackage("de.welvorix.serialwidget")
        if (launchIntent == null) {
            Log.w("WelvoRixSerialClient", "querySerial: Widget not installed")
            onQueryResponse(false, null, null)
        } else {
            Log.i("WelvoRixSerialClient", "querySerial: Widget is installed")

            // register receiver for result
            val intentFilter = IntentFilter("de.welvorix.action.SERIAL_RESULT")
            // The receiver and the timeout are set up before the service is started, so a fast
            // reply is not missed and a missing reply still ends in a failure after 10 seconds.
            ContextCompat.registerReceiver(
                context,
                resultReceiver,
                intentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED
            )
            receiverRegistered = true

            // report a failure if nothing happens
            scheduledTimeout = scheduledExecutorService.schedule(
                { this.onQueryTimeout() }, RESULT_TIMEOUT.toLong(),
                TimeUnit.SECONDS
            )

            // pendingIntent for result broadcast
            val intent = Intent()
            intent.setAction("de.welvorix.action.SERIAL_RESULT")
            // The explicit package delivers the broadcast to this app, matching the not-exported
            // receiver.
            intent.setPackage(context.packageName)

            val pendingIntent: PendingIntent?
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent for every
                // query.
                pendingIntent = PendingIntent.getBroadcast(
                    context, 0, intent,
                    PendingIntent.FLAG_MUTABLE or
                            PendingIntent.FLAG_UPDATE_CURRENT
                )
            } else {
                pendingIntent = PendingIntent.getBroadcast(
                    context,
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            }

            // start the service (typically already running)
            val startExtras = Bundle()
            startExtras.putParcelable("pendingIntent", pendingIntent)
            val serialIntent = Intent()
            serialIntent.putExtras(startExtras)
            serialIntent.setComponent(
                ComponentName(
                    "de.welvorix.serialwidget",
                    "de.welvorix.serialwidget.SerialService"
                )
            )
            try {
                // Any failure to start the service is reported as a failed query, which also
                // cancels the timeout and unregisters the receiver.
                context.startForegroundService(serialIntent)
            } catch (e: Exception) {
                Log.e("WelvoRixSerialClient", "querySerial: Exception", e)
                onQueryResponse(false, null, null)
            }
        }
    }

    /**
     * Schedule a query that stores the serial after 30 seconds, cancelling a previously scheduled one.
     */
    fun scheduleQuerySerial(scheduledExecutorService: ScheduledExecutorService) {
        Log.i("WelvoRixSerialClient", "scheduleQuerySerial")
        if (scheduledQuery != null) {
            // cancel(false) does not interrupt a query that has already started.
            scheduledQuery!!.cancel(false)
        }
        scheduledQuery = scheduledExecutorService.schedule({
            queryAndStoreSerial(
                scheduledExecutorService
            )
        }, QUERY_INITIAL_DELAY.toLong(), TimeUnit.SECONDS
        )
    }

    /**
     * Store the queried imei and serial in the preferences, or remove them on failure.
     */
    private class StoreSerialListener : SerialListener {
        override fun onSerialResult(success: Boolean, imei: String?, serial: String?) {
            Log.i("WelvoRixSerialClient", String.format("onResponse: %b %s %s", success, imei, serial))
            val preferences = PreferenceManager.getDefaultSharedPreferences(TerminalApplication.getAppContext())
            val edit = preferences.edit()
            // A failed query removes the previously stored values, so a failure leaves no stored
            // serial.
            if (success) {
                Log.i("WelvoRixSerialClient", "onResponse: Store imei/serial")
                edit.putString("WelvoRixSerial.IMEI", imei)
                edit.putString("WelvoRixSerial.SERIAL", serial)
            } else {
                Log.i("WelvoRixSerialClient", "onResponse: Remove imei/serial")
                edit.remove("WelvoRixSerial.IMEI")
                edit.remove("WelvoRixSerial.SERIAL")
            }
            edit.apply()
        }
    }

    val preferencesWelvoRixSerial: SerialInfo?
        get() {
            Log.i("WelvoRixSerialClient", "preferencesWelvoRixSerial")
            val pref = PreferenceManager.getDefaultSharedPreferences(TerminalApplication.getAppContext())
            val imei = pref.getString("WelvoRixSerial.IMEI", null)
            val serial = pref.getString("WelvoRixSerial.SERIAL", null)
            // Both values are written together, but a result is returned if either one is present.
            if (imei != null || serial != null) {
                return SerialInfo(imei, serial)
            }
            return null
        }

    private fun queryAndStoreSerial(service: ScheduledExecutorService) {
        Log.i("WelvoRixSerialClient", "queryAndStoreSerial")
        querySerial(service, StoreSerialListener())
    }

    private const val QUERY_INITIAL_DELAY = 30 // delay before the scheduled query
    private const val RESULT_TIMEOUT = 10 // duration to wait for a result
}
