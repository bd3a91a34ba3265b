package io.mpos.feature

import kotlinx.coroutines.flow.e_2

/**
 * Events enter only through send; state leaves only through viewStates.
 */
interface MviBoundary<E, V> {
    val viewStates: e_2<V>
    fun send(event: E)
}
