/*
 * Runs a feature's action loop. Actions from send and from every gateway's response channel go
 * into one channel. A coroutine in scope hands them to handleAction one at a time, and subclasses
 * publish new states through updateState.
 */
package io.mpos.feature

import java.util.Objects
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

abstract class BaseFeature<S, A>(
    initialState: S,
    private val scope: CoroutineScope,
    gateways: List<Gateway<*, out A>>,
    protected val tag: String,
) : Feature<S, A> {

    private val stateFlow = FeatureStateFlow(initialState)
    override val states: StateFlow<S>
        get() = stateFlow

    /**
     * This is a rendezvous channel, so enqueuing suspends until the loop takes the action. That is
     * why send wraps it in a launched coroutine.
     */
    private val actions = Channel<A>()

    init {
        scope.launch {
            for (action in actions) {
                Objects.toString(action)
                handleAction(action)
            }
        }
        // Gateway responses are fed back in as actions, so they run in the same sequential loop.
        gateways.forEach { gateway ->
            gateway.responses()
                .consumeAsFlow()
                .onEach { response ->
                    send(response)
                }
                .launchIn(scope)
        }
    }

    protected abstract suspend fun handleAction(action: A)

    override fun send(action: A) {
        scope.launch {
            actions.send(action)
        }
    }

    /**
     * Applies block to the current state and emits the result even when it equals the previous
     * value, then returns it as T.
     */
    protected suspend fun <T : S> updateState(block: S.() -> T): T {
        val state = block(currentState)
        stateFlow.emit(state)
        Objects.toString(state)
        return state
    }
}
