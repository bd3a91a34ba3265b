/*
 * Gives every CommunicationListener callback an empty body, so an open subclass overrides only the
 * accessory events it needs and inherits no-ops for the rest.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.shared.accessories.AccessoryCommunicationPlugins

open class AccessoryListenerAdapter : AccessoryCommunicationPlugins.CommunicationListener {
    override fun onConnect(accessory: Accessory) {
    }

    override fun onDisconnected(accessory: Accessory) {
    }

    override fun onCommandSent(accessory: Accessory, data: ByteArray) {
    }

    /**
     * Only here is data nullable, so an override must handle a response that arrives without
     * bytes.
     */
    override fun onResponseReceived(accessory: Accessory, data: ByteArray?) {
    }
}
