/*
 * Handles an accessory disconnect by removing it from the gateway's accessory cache, keyed by
 * serial number, and then posting Disconnected with that same id.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import kotlinx.coroutines.launch

class DisconnectionListener(
    private val gateway: TerminalGatewayImpl
) : AccessoryListenerAdapter() {

    override fun onDisconnected(accessory: Accessory) {
        // The work runs on the gateway's scope, so the callback returns at once.
        TerminalGatewayImpl.scope(gateway).launch {
            val accessoryId = accessory.accessoryDetails.serialNumber

            TerminalGatewayImpl.accessoryCache(gateway).removeSafe(accessoryId)

            TerminalGatewayImpl.postEvent(
                gateway,
                GatewayEvent.Disconnected(
                    accessoryId = accessoryId
                )
            )
        }
    }
}
