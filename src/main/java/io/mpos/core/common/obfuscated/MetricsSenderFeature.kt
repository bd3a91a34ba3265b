/*
 * Keeps a queue of metrics and sends them to the backend gateway one at a time, using a scheduler
 * gateway to wait between retries. Every command arrives through handleAction. SendMetrics either
 * starts a send from IdleState or appends to the PendingSend queue. A backend result either drops
 * the current item and sends the next, or schedules a delay. The scheduler's Noop reply then
 * resends the head of the queue. backendState enforces the order: results are acted on only while
 * SENDING, and timer ticks only while DELAY_AFTER_BACKEND_UNAVAILABLE, so replies that arrive in
 * the wrong phase are ignored.
 */
package io.mpos.core.common.obfuscated

import io.mpos.core.common.obfuscated.MetricsCommand.MetricsResult
import io.mpos.core.common.obfuscated.MetricsCommand.MetricsResult.Accepted
import io.mpos.core.common.obfuscated.MetricsCommand.MetricsResult.Deferred
import io.mpos.core.common.obfuscated.MetricsCommand.MetricsResult.Rejected
import io.mpos.core.common.obfuscated.MetricsCommand.Noop
import io.mpos.core.common.obfuscated.MetricsCommand.SendMetrics
import io.mpos.core.common.obfuscated.MetricsSendState.IdleState
import io.mpos.core.common.obfuscated.MetricsSendState.PendingSend
import io.mpos.feature.BaseFeature
import io.mpos.feature.Gateway
import io.mpos.feature.currentState
import io.mpos.utils.exhaustive
import kotlinx.coroutines.CoroutineScope

/**
 * retryLimit caps how many times one item is retried. timeoutBetweenRetries turns the retry count
 * stored in the new state into the delay that is sent to schedulerGateway.
 */
class MetricsSenderFeature(
    initialState: MetricsSendState,
    scope: CoroutineScope,
    private val schedulerGateway: Gateway<Long, Noop>,
    private val metricsBackendGateway: Gateway<MetricsBackendRequest, MetricsResult>,
    private val retryLimit: Int,
    private val timeoutBetweenRetries: (Int) -> Long
) : BaseFeature<MetricsSendState, MetricsCommand>(
    initialState,
    scope,
    listOf(schedulerGateway, metricsBackendGateway),
    "MetricsSenderFeature"
) {

    override suspend fun handleAction(action: MetricsCommand) {
        when (action) {
            Noop -> sendAgain()
            is SendMetrics -> processRequest(action)
            is MetricsResult -> when (action) {
                Rejected -> scheduleRetryOrRemove()
                // Deferred is handled like Accepted, so the item leaves the queue and is not
                // retried.
                Deferred,
                Accepted -> removeAndSendNext()
            }
        }.exhaustive
    }

    private suspend fun sendAgain() {
        // A timer tick outside the delay phase is ignored, so it cannot start a second send while
        // one is in flight.
        val currentState = this.currentState as? PendingSend ?: return
        if (currentState.backendState != PollingState.DELAY_AFTER_BACKEND_UNAVAILABLE)
            return

        // Make sure the metrics being resent are the head of the queue
        val stateWithFixedQueue =
            if (currentState.current == currentState.queue.first()) currentState
            else updateState {
                // The retry count restarts because a different item now becomes current.
                currentState.copy(
                    current = currentState.queue.first(),
                    numberOfRetries = 0
                )
            }

        val newState = updateState {
            stateWithFixedQueue.copy(
                backendState = PollingState.SENDING
            )
        }

        metricsBackendGateway.sendRequest(
            MetricsBackendRequest(newState.merchantId, newState.providerMode, newState.current)
        )
    }

    private suspend fun processRequest(action: SendMetrics) {
        val currentState = this.currentState

        if (currentState == IdleState) {
            addToQueueAndSend(action)
        } else if (currentState is PendingSend) {
            appendToQueue(currentState, action)
        }
    }

    private suspend fun addToQueueAndSend(action: SendMetrics) {
        // The first request both creates the queue and becomes the item in flight.
        updateState {
            PendingSend(
                current = action.metrics,
                queue = listOf(action.metrics),
                backendState = PollingState.SENDING,
                merchantId = action.merchantId,
                providerMode = action.providerMode
            )
        }

        metricsBackendGateway.sendRequest(
            MetricsBackendRequest(action.merchantId, action.providerMode, action.metrics)
        )
    }

    private suspend fun appendToQueue(currentState: PendingSend, action: SendMetrics) {
        // Only the queue grows here; the item in flight is unchanged. merchantId and providerMode
        // are overwritten, so later sends of items queued earlier use the most recent merchant and
        // mode.
        updateState {
            currentState.copy(
                queue = currentState.queue + action.metrics,
                merchantId = action.merchantId,
                providerMode = action.providerMode
            )
        }
    }

    private suspend fun scheduleRetryOrRemove() {
        val currentState = this.currentState as? PendingSend ?: return
        if (currentState.backendState != PollingState.SENDING)
            return

        // Retry the current metrics until the limit is reached, then drop them and move on
        val stateAfterRemovedOrIncreasedNumberOfRetries =
            if (currentState.numberOfRetries < retryLimit)
                // With retryLimit 3, rejections 1 to 3 raise numberOfRetries to 1, 2 and 3. The
                // fourth rejection finds 3 < 3 false and drops the item.
                updateState {
                    currentState.copy(
                        backendState = PollingState.DELAY_AFTER_BACKEND_UNAVAILABLE,
                        numberOfRetries = currentState.numberOfRetries + 1
                    )
                }
            else {
                // Dropping the last item returns to idle without scheduling anything.
                if (currentState.queue.size <= 1) {
                    updateState { IdleState }
                    return
                }

                // List minus an element removes only its first equal occurrence, so an equal
                // duplicate stays queued.
                val newQueue = currentState.queue - currentState.current

                updateState {
                    currentState.copy(
                        current = newQueue.first(),
                        queue = newQueue,
                        backendState = PollingState.DELAY_AFTER_BACKEND_UNAVAILABLE,
                        numberOfRetries = 0
                    )
                }
            }

        // After a drop, numberOfRetries is 0, so the next item waits timeoutBetweenRetries(0)
        // before sendAgain sends it.
        schedulerGateway.sendRequest(timeoutBetweenRetries.invoke(stateAfterRemovedOrIncreasedNumberOfRetries.numberOfRetries))

    }

    private suspend fun removeAndSendNext() {
        val currentState = this.currentState as? PendingSend ?: return
        if (currentState.backendState != PollingState.SENDING)
            return

        // A size of one or less means the finished item was the only one, so nothing is left to
        // send.
        if (currentState.queue.size <= 1) {
            updateState { IdleState }
            return
        }

        val newQueue = currentState.queue - currentState.current

        val stateWithRemovedItem = updateState {
            currentState.copy(
                current = newQueue.first(),
                queue = newQueue,
                backendState = PollingState.SENDING,
                numberOfRetries = 0
            )
        }

        // The next item is sent at once with no delay, unlike after a rejection.
        metricsBackendGateway.sendRequest(
            MetricsBackendRequest(stateWithRemovedItem.merchantId, stateWithRemovedItem.providerMode, stateWithRemovedItem.current)
        )
    }

}
