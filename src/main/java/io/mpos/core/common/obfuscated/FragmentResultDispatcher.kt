/*
 * Turns a step's result into one call on a DefaultPaymentListener unless the coroutine was
 * cancelled, reading the FragmentResult from either side of the CommonResult, since both sides
 * hold one.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.transactions.DefaultTransaction
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.ensureActive

internal object FragmentResultDispatcher {

    suspend fun <T : FragmentResult> dispatchResult(
        listener: DefaultPaymentListener,
        result: CommonResult<out T, out FragmentResult>
    ) {
        // Throws CancellationException if the calling coroutine was cancelled, so no listener
        // callback fires after cancellation.
        coroutineContext.ensureActive()

        // A FragmentResult is routed by its case, not by the side it arrived on; for example, a
        // Failure wrapped in Success still reaches onUnhandledFailure.
        when (val fragmentResult = when (result) {
            is CommonResult.Success -> result.value
            is CommonResult.Error -> result.error
        }) {
            FragmentResult.Success -> listener.onAuthorized()
            FragmentResult.Approved -> listener.onStarted()
            FragmentResult.Pending -> listener.onFinished()
            is FragmentResult.Failure -> listener.onUnhandledFailure(fragmentResult.error ?: DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY))
            is FragmentResult.UnableToGoOnline -> listener.onFailed(fragmentResult.error ?: DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY))
            FragmentResult.Declined -> listener.onCancelled()
            is FragmentResult.RequestOnlinePin -> listener.onOnlinePinRequested(fragmentResult.transaction as DefaultTransaction)
            is FragmentResult.Replaced -> listener.onTransactionUpdated(fragmentResult.transaction as DefaultTransaction, fragmentResult.oldTransaction as DefaultTransaction)
        }
    }
}
