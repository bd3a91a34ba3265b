package io.mpos.core.common.obfuscated

import io.mpos.feature.BaseGateway
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

/**
 * Gateway that answers each request with a Noop command after waiting
 * the requested number of milliseconds.
 */
class SchedulerGateway(coroutineScope: CoroutineScope) :
    BaseGateway<Long, MetricsCommand.Noop>(coroutineScope, "SchedulerGateway") {

    /**
     * Waits for the specified amount of time before responding with a Noop command.
     *
     * @param millisToWait The number of milliseconds to wait before responding.
     */
    protected suspend fun waitAndRespond(millisToWait: Long) {
        // Cancelling the scope during this wait ends the call, so no Noop is sent; zero or
        // negative values return immediately.
        delay(millisToWait)
        // The Noop is sent only after the full wait.
        sendResponse(MetricsCommand.Noop)
    }

    /**
     * Handles the incoming request by initiating a wait for the specified number of milliseconds.
     *
     * @param millisToWait The number of milliseconds to wait before responding.
     */
    override suspend fun handleRequest(millisToWait: Long) {
        return waitAndRespond(millisToWait)
    }
}
