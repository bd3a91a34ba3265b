package app.device

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import android.util.Log
import welvorix.sboxapp.TerminalApplication
import java.util.EnumSet

/**
 * Singleton to evaluate BroadcastReceiver intents relevant to device discovery
 * (used for pairing, i.e. for finding a device that wants pairing)
 * or power info (battery and charger changes).
 * Discovery is turned on/off when at least one registered listener is active,
 * and it is restarted when it finishes while still wanted.
 * Power info is collected while at least one listener wants the POWER filter.
 * Use startListening(name) to register a listener with specific filters and a filter function that can consume discovery messages.
 */
object BluetoothDiscovery {

    /**
     * There are multiple filter types for this receiver,
     * that need different sets of actions for the Intent Filter, so we only register the filter
     * that is needed at the moment, and reregister it if the requirements change.
     * Filters are Or combined and all used if at least one listener wants the filter included.
     * When a listener is started or stopped, we recompute all filters and refresh the Receiver if required.
     */
    private var activeFilters: EnumSet<DiscoveryFilterType> = EnumSet.noneOf(DiscoveryFilterType::class.java
    )

    /** Flag if we currently try to discover devices - if true, restart discovery when it finished  */
    private var mDiscovering = false

    /**
     * Broadcast receiver to supply the discovery listener with trigger events.
     * A discovery listener should register a source string when calling startListening(source).
     * After the source has been registered, the listener receives discovery events,
     * until the source has been unregistered using stopListening(source).
     * The listeners typically define different types of events they are interested in, e.g.
     * Bluetooth discovery and bonding events, or power and battery changes.
     */
    private val mReceiver = DiscoveryReceiver()

    /**
     * Enable or disable discovery for a source and adjust the
     * list of active sources, but don't change the state of it unless necessary.
     */
    fun setListenerDiscovery(source: String, enable: Boolean): Boolean {
        Log.d("BtBroadcastReceiver", "enableDiscover: $source $enable")

        // An unknown source changes no entry; the count still decides whether discovery must start
        // or stop.
        var activeCount = 0
        // Update active state of source and remember if any source are (still) active.
        for (entry in listeners) {
            // update state
            if (entry.name == source) {
                entry.isActive = enable
            }
            if (entry.isActive) {
                activeCount++
            }
        }
        if (activeCount > 0 && !mDiscovering) {
            // The flag follows the start result, so a failed start is retried on the next call
            // instead of being treated as running.
            mDiscovering = enableDiscovery(true)
        } else if (activeCount == 0 && mDiscovering) {
            // The flag is cleared whatever cancelDiscovery returns, so a failed cancel is not
            // retried.
            enableDiscovery(false)
            mDiscovering = false
        }
        return mDiscovering
    }

    private fun enableDiscovery(enable: Boolean): Boolean {
        Log.d("BtBroadcastReceiver", "enableDiscovery: $enable")

        val adapter = BluetoothHelper2.getBluetoothAdapter()
        if (adapter == null) {
            Log.e("BtBroadcastReceiver", "enableDiscover: no Adapter")
            return false
        }
        try {
            val result: Boolean

            if (enable) {
                Log.d("BtBroadcastReceiver", "startDiscovery()...")
                result = adapter.startDiscovery()
            } else {
                Log.d("BtBroadcastReceiver", "cancelDiscovery()...")
                result = adapter.cancelDiscovery()
            }

            if (result) {
                Log.d("BtBroadcastReceiver", "enableDiscover: ok")
            } else {
                Log.e("BtBroadcastReceiver", "enableDiscover: FAIL")
            }
            return result
        } catch (e: SecurityException) {
            // Without the Bluetooth scan permission the adapter throws SecurityException; it is
            // reported as a failed start or cancel.
            Log.e("BtBroadcastReceiver", "enableDiscover: Exception", e)
            return false
        }
    }

    /**
     * Different types of event collections used by the different message listeners.
     * They are used to configure the filters used to trigger the BroadcastReceiver.
     */
    enum class DiscoveryFilterType {
        /**
         * Bluetooth related events that occur during device discovery and bonding.
         */
        BLUETOOTH,

        /**
         * Power and battery related information.
         */
        POWER,
    }

    /** Internal collection to offer final callback of DiscoveryListener to DiscoveryReceiver.  */
    class DiscoveryListenerEntry {
        var name: String = ""
        var listener: DiscoveryListener? = null
        var filters: EnumSet<DiscoveryFilterType> =
            EnumSet.noneOf(DiscoveryFilterType::class.java)

        // true while this listener wants discovery
        var isActive: Boolean = false
    }

    /** Registered listeners, in registration order.  */
    private val listeners = ArrayList<DiscoveryListenerEntry>()

    /**
     * Update the filters registered to observe message events,
     * based on the filters requested by all listeners:
     * Or-Filter of all required event classes by all listeners,
     * unregister the old BroadcastReceiver and register it again using an updated set of event intents.
     * The receiver is unregistered when no more listeners are left.
     */
    private fun updateFilters() {
        val app = TerminalApplication.getAppContext()
        if (app == null) {
            Log.e("BtBroadcastReceiver", "updateFilters: No Context")
            return
        }

        // unregister receiver if no more listeners are left
        if (activeFilters.size > 0 && listeners.size == 0) {
            Log.d("BtBroadcastReceiver", "updateFilters: unregister receiver")
            app.unregisterReceiver(mReceiver)
            activeFilters.clear()
            return
        }

        val required: EnumSet<DiscoveryFilterType> =
            EnumSet.noneOf(DiscoveryFilterType::class.java)
        for (listener in listeners) {
            required.addAll(listener.filters)
        }

        // unregister receiver if it has other requirements than the current listeners
        if (activeFilters == required) {
            Log.d(
                "BtBroadcastReceiver",
                "updateFilters: nothing to do " + activeFilters.size + " " + required.size + " " + activeFilters + " " + required
            )
            return
        }
        if (activeFilters.size != 0) {
            Log.d(
                "BtBroadcastReceiver",
                "updateFilters: unregister receiver for filter change to " + activeFilters
            )
            app.unregisterReceiver(mReceiver)
            activeFilters.clear()
        }

        // compute new filters to be used
        activeFilters = required
        // add filter for current requirements
        val actions = ArrayList<String>()
        if (activeFilters.contains(DiscoveryFilterType.BLUETOOTH)) {
            actions.add(BluetoothDevice.ACTION_FOUND)
            actions.add(BluetoothAdapter.ACTION_STATE_CHANGED)
            actions.add(BluetoothDevice.ACTION_PAIRING_REQUEST)
            actions.add(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            actions.add(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        }
        if (activeFilters.contains(DiscoveryFilterType.POWER)) {
            actions.add(Intent.ACTION_POWER_CONNECTED)
            actions.add(Intent.ACTION_POWER_DISCONNECTED)
            actions.add(Intent.ACTION_BATTERY_CHANGED)
        }

        // register receiver for new filters
        if (actions.size == 0) {
            Log.w("BtBroadcastReceiver", "updateFilters: unexpected: no filters :(")
            return
        }
        val filter = IntentFilter(actions[0])
        for (i in 1..<actions.size) {
            filter.addAction(actions[i])
        }
        Log.d("BtBroadcastReceiver", "updateFilters: register receiver")
        app.registerReceiver(mReceiver, filter)

        // Get an initial power event from the system, if power filter is enabled
        if (activeFilters.contains(DiscoveryFilterType.POWER)) {
            // Get Battery% and charging status
            val batteryStatus = app.registerReceiver(
                null,
                IntentFilter(Intent.ACTION_BATTERY_CHANGED)
            )

            if (batteryStatus != null) {
                mReceiver.onReceive(app, batteryStatus)
            }
        }
    }

    /**
     * Register a listener, or update the listener and filters of an already registered name,
     * and refresh the receiver.
     */
    fun startListening(
        name: String,
        filters: EnumSet<DiscoveryFilterType>,
        listener: DiscoveryListener
    ) {
        Log.d("BtBroadcastReceiver", "startListen: $name")

        // Re-registering an existing name keeps its position in the delivery order and its
        // isActive state.
        for (entry in listeners) {
            if (entry.name == name) {
                entry.listener = listener
                entry.filters = filters
                updateFilters()
                return
            }
        }

        // remember the new listener
        val entry = DiscoveryListenerEntry()
        entry.listener = listener
        entry.name = name
        entry.filters = filters
        listeners.add(entry)
        updateFilters()
    }

    /** Disable listening event, unregister if last listener canceled us.  */
    fun stopListening(name: String) {
        Log.d("BtBroadcastReceiver", "stopListen: $name")

        val size = listeners.size
        if (size == 0) {
            return
        }

        // stop detection if no more listeners want to be informed.
        setListenerDiscovery(name, false)

        // remove listeners from that client
        val it = listeners.iterator()
        // Removes every entry with this name, not just the first.
        while (it.hasNext()) {
            val entry = it.next()
            if (entry.name == name) {
                it.remove()
            }
        }
        updateFilters()
    }

    /**
     * Define an interface for a discovery listener with callback to receive an event
     * which can be handed over to the registered listeners based on their event filter.
     */
    interface DiscoveryListener {
        /**
         * Return true to consume the event so that later listeners don't receive it.
         */
        fun onDiscoveryEvent(intent: Intent?, active: Boolean): Boolean
    }

    /**
     * Implementation class to forward the different types of events to all registered listeners
     */
    private class DiscoveryReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Broadcasts registered without a handler arrive on the main thread, but updateFilters
            // also calls onReceive directly from whatever thread it runs on, so the other branch
            // can be hit by that initial battery event.
            if (MainThreadChecker.isMainThread()) {
                Log.v("BtBroadcastReceiver", "onReceive: $intent")
            } else {
                Log.e("BtBroadcastReceiver", "onReceive: $intent FOREIGN THREAD")
            }
            if (intent == null) {
                return
            }

            // restart discovery when it finished while still wanted
            when (intent.getAction()) {
                // Discovery ends on its own after a scan period, so it is restarted here while any
                // listener still wants it. If the restart fails, the flag drops to false and the
                // next setListenerDiscovery call with an active listener tries again.
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> if (mDiscovering) {
                    mDiscovering = enableDiscovery(true)
                }
            }

            // deliver to the registered listeners
            for (entry in listeners) {
                Log.v("BtBroadcastReceiver", "onReceive: deliver to " + entry.name)
                // Listeners are asked in registration order, and the first one returning true
                // stops delivery, so earlier listeners take precedence. isActive tells the
                // listener whether it currently wants discovery.
                if (entry.listener?.onDiscoveryEvent(intent, entry.isActive) == true) {
                    // message was consumed, don't deliver to further listeners
                    break
                }
            }
        }
    }

    /**
     * Only clears the flag and does not cancel a running scan; a later DISCOVERY_FINISHED then
     * won't restart it.
     */
    fun reset() {
        mDiscovering = false
    }

    object MainThreadChecker {
        fun isMainThread(): Boolean {
            return Looper.getMainLooper().getThread() === Thread.currentThread()
        }
    }
}
