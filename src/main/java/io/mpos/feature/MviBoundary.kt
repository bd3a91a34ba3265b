/*
 * Accepts events and publishes the latest view state as a StateFlow.
 */
package io.mpos.feature

import kotlinx.coroutines.flow.StateFlow

interface MviBoundary<E, V> {
    val viewStates: StateFlow<V>
    fun send(event: E)
}
