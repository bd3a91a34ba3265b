/*
 * Keeps a process-wide registry of listeners that hear about accessory connection, sent commands,
 * received responses and disconnection. Adding and removing listeners go through a synchronized
 * set, and readers get a copied list.
 */
package io.mpos.shared.accessories

import io.mpos.accessories.Accessory
import java.util.Collections
import java.util.Objects

object AccessoryCommunicationPlugins {
    private const val tag = "AccessoryCommunicationPlugins"
    private val listeners = Collections.synchronizedSet(
        hashSetOf<CommunicationListener>()
    )

    @JvmStatic
    fun getListeners(): List<CommunicationListener> {
        // Returns a new list, so the caller can walk it while other code adds or removes
        // listeners.
        return listeners.toList()
    }

    fun registerListener(communicationListener: CommunicationListener) {
        Objects.toString(communicationListener)
        // Registering an already present listener leaves a single entry, since set equality
        // decides duplicates.
        listeners.add(communicationListener)
    }

    fun unregisterListener(communicationListener: CommunicationListener) {
        Objects.toString(communicationListener)
        listeners.remove(communicationListener)
    }

    interface CommunicationListener  {
        fun onConnect(accessory: Accessory)
        /**
         * A sent command always carries bytes, while the response callback below may get null.
         */
        fun onCommandSent(accessory: Accessory, data: ByteArray)
        fun onResponseReceived(accessory: Accessory, data: ByteArray?)
        fun onDisconnected(accessory: Accessory)
    }
}
