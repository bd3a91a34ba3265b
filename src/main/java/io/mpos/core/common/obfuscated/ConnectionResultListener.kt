package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.communicationmodules.SuccessFailureListener

class ConnectionResultListener(
    private val gateway: TerminalGatewayImpl,
    private val operation: GatewayOperation.DisconnectFromAccessory
) : SuccessFailureListener {
    override fun onFailure(error: MposError) {
        TODO("Not yet implemented")
    }

    /**
     * Success here means the accessory disconnected, so listeners get Disconnected
     * carrying the operation's accessory id.
     */
    override fun onSuccess(extraInfo: Any?) {
        TerminalGatewayImpl.postEvent(gateway, GatewayEvent.Disconnected(operation.accessoryId))
    }

}
