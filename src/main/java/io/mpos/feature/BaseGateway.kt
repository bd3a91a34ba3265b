/*
 * Feeds requests through one channel to handleRequest, one at a time, and broadcasts each response
 * to every open subscriber channel. A subscriber only sees responses sent after it subscribed.
 */
package io.mpos.feature

import java.util.Objects
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch

abstract class BaseGateway<REQ, RES>(
    private val scope: CoroutineScope,
    protected val tag: String,
) : Gateway<REQ, RES> {

    private val requests = Channel<REQ>()
    /**
     * Copy-on-write lets sendResponse iterate while subscribers are added or removed concurrently.
     */
    private val subscriptions = java.util.concurrent.CopyOnWriteArrayList<Channel<RES>>()

    init {
        scope.launch {
            for (request in requests) {
                Objects.toString(request)
                handleRequest(request)
            }
        }
    }

    protected abstract suspend fun handleRequest(request: REQ)

    override fun responses(): ReceiveChannel<RES> {
        // With an unlimited buffer, trySend only fails once the channel is closed. Closing it also
        // removes it from subscriptions.
        val subscription = Channel<RES>(Channel.UNLIMITED)
        subscriptions.add(subscription)
        subscription.invokeOnClose { subscriptions.remove(subscription) }
        return subscription
    }

    override fun sendRequest(request: REQ) {
        scope.launch {
            requests.send(request)
        }
    }

    protected fun sendResponse(response: RES) {
        scope.launch {
            Objects.toString(response)
            subscriptions.forEach { it.trySend(response) }
        }
    }
}
