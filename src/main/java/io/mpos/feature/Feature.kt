/*
 * A feature exposes observable state and takes actions without suspending.
 */
package io.mpos.feature

import kotlinx.coroutines.flow.StateFlow

interface Feature<S, A> {
    val states: StateFlow<S>
    fun send(action: A)
}

val <S, A> Feature<S, A>.currentState: S
    get() = states.value
