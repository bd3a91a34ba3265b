/*
 * A StateFlow built on a replay-one shared flow, so value is the last emission and repeated equal
 * states are not skipped.
 */
package io.mpos.feature

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow

internal class FeatureStateFlow<T>(initialValue: T): MutableSharedFlow<T> by MutableSharedFlow(
    1,
    0,
) , StateFlow<T> {
    init {
        // With replay one and no subscribers this succeeds, so replayCache[0] exists.
        tryEmit(initialValue)
    }

    override val value: T
        get() = replayCache[0]
}
