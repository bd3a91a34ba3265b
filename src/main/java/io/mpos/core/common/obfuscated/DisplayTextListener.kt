/*
 * Turns a successful display-text request into a TextDisplayedSuccess event that carries the
 * request's accessory id and text. On success it launches on the gateway's scope, waits for a time
 * chosen by the requested duration, and then posts the event.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.errors.MposError
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DisplayTextListener(
    private val gateway: TerminalGatewayImpl,
    private val request: GatewayOperation.DisplayText
) : GenericOperationSuccessFailureListener<Accessory, Array<String>> {
    override fun onOperationSuccess(operation: Accessory?, operationResult: Array<String>?) {
        TerminalGatewayImpl.scope(gateway).launch {
            // keep the text on screen for the requested time before reporting it as shown
            val waitTime = when (request.duration) {
                // DEFAULT posts at once, SHORT after 1000 ms and LONG after 3000 ms; for example,
                // a LONG request is reported about three seconds after success.
                GatewayOperation.DisplayText.DisplayDuration.DEFAULT -> 0L
                GatewayOperation.DisplayText.DisplayDuration.SHORT -> 1000L
                GatewayOperation.DisplayText.DisplayDuration.LONG -> 3000L
            }
            // delay suspends the coroutine instead of blocking, so the callback thread is not held
            // during the wait.
            delay(waitTime)
            TerminalGatewayImpl.postEvent(gateway, GatewayEvent.TextDisplayedSuccess(request.accessoryId, request.terminalText))
        }
    }

    override fun onOperationFailure(operation: Accessory?, error: MposError?) {
        TODO("Not yet implemented")
    }

}
