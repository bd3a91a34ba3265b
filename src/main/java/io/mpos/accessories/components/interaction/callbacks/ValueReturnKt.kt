/*
 * Unwraps an accepted value; on abort it passes the abort, wrapped as a success result, to a block
 * that must exit by throwing or returning nonlocally.
 */
@file:JvmName("ValueReturnKt")

package io.mpos.accessories.components.interaction.callbacks

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult

inline fun <T> ValueReturn<T>.getOrHandleAbort(block: (CommonResult<ValueReturn<T>, MposError>) -> Nothing): T {
    return when (this) {
        is ValueReturn.Accepted -> this.value
        is ValueReturn.Aborted -> block.invoke(CommonResult.Success(this))
    }
}
