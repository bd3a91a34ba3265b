/*
 * Final outcome of a flow: completed, failed with an error, or cancelled.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError

sealed class ResultState {
    object Completed : ResultState()
    data class Failed(val error: MposError) : ResultState()
    object Cancelled : ResultState()
}
