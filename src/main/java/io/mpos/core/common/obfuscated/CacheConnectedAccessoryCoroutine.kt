package io.mpos.core.common.obfuscated

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory
import kotlinx.coroutines.CoroutineScope

class CacheConnectedAccessoryCoroutine(
    private val accessory: AbstractPaymentAccessory,
    private val gateway: TerminalGatewayImpl,
    private val operation: GatewayOperation.ConnectToAccessory
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        val serialNumber = accessory.accessoryDetails.serialNumber
        // Cache before posting the event, so a subscriber reacting to Connected can
        // already look the accessory up by serial number.
        TerminalGatewayImpl.accessoryCache(gateway).putSafe(serialNumber, accessory)
        TerminalGatewayImpl.postEvent(
            gateway,
            GatewayEvent.Connected(
                clientSideAccessoryId = operation.clientSideAccessoryId,
                accessoryId = serialNumber
            )
        )
    }
}
