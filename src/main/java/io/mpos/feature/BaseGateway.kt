package io.mpos.feature

import java.util.Objects
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.BroadcastChannel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch

/**
 * Requests are handled one at a time, in the order the loop receives them.
 */
abstract class BaseGateway<REQ, RES>(
    private val scope: CoroutineScope,
    protected val tag: String,
) : Gateway<REQ, RES> {

    private val requests = Channel<REQ>()
    private val responseChannel = BroadcastChannel<RES>(Channel.BUFFERED)

    init {
        scope.launch {
            for (request in requests) {
                Objects.toString(request)
                handleRequest(request)
            }
        }
    }

    protected abstract suspend fun handleRequest(request: REQ)

    /**
     * Each call opens a new subscription that sees only responses sent after it opens.
     */
    override fun responses(): ReceiveChannel<RES> {
        return responseChannel.openSubscription()
    }

    override fun sendRequest(request: REQ) {
        scope.launch {
            requests.send(request)
        }
    }

    protected fun sendResponse(response: RES) {
        scope.launch {
            Objects.toString(response)
            responseChannel.send(response)
        }
    }
}
