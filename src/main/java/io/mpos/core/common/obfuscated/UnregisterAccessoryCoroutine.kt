/*
 * Unregisters the gateway's accessory listener from AccessoryCommunicationPlugins when invoked as
 * a suspend call. It holds only the gateway.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.accessories.AccessoryCommunicationPlugins
import kotlinx.coroutines.CoroutineScope

class UnregisterAccessoryCoroutine(
    private val gateway: TerminalGatewayImpl
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        AccessoryCommunicationPlugins.unregisterListener(
            TerminalGatewayImpl.accessoryListener(gateway)
        )
    }
}
