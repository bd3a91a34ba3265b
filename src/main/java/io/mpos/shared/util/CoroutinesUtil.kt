/*
 * Turns callback-style APIs into suspend functions and bounds a block with a timeout, mapping
 * expiry to an accessory error result.
 */
package io.mpos.shared.util

import io.mpos.errors.MposError
import io.mpos.errors.ErrorType
import io.mpos.logger.logError
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * used for propagating callbacks as a suspend function
 */
internal suspend fun <T> suspendCall(
    context: CoroutineContext,
    block: (callback: (T) -> Unit) -> Unit
): T = withContext(context) {
    // The coroutine suspends until the callback delivers a value, and cancelling the coroutine
    // ends the wait.
    suspendCancellableCoroutine { continuation ->
        block { value ->
            try {
                // A second callback makes resume throw IllegalStateException, which is logged and
                // ignored, so only the first value counts.
                continuation.resume(value)
            } catch (ex: IllegalStateException) {
                logError("suspendCall", "callback lambda was called more then once", ex)
            }
        }
    }
}

internal suspend inline fun <T> withTimeout(
    timeoutMs: Long,
    crossinline block: () -> T
): CommonResult<T, MposError> {
    // Expiry yields null, which becomes ACCESSORY_ERROR, while a null returned by block is wrapped
    // in Success and is not mistaken for a timeout.
    return withTimeoutOrNull(timeoutMs) {
        CommonResult.Success(block.invoke())
    } ?: CommonResult.Error(DefaultMposError(ErrorType.ACCESSORY_ERROR))
}
