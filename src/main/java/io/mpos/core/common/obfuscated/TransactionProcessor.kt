/*
 * Turns the processor's finalize, void and execute callbacks into suspending calls that return a
 * CommonResult. Each function checks for cancellation, suspends on the callback, and resumes with
 * Success holding the callback's transaction or Error holding only the MposError. The transaction
 * handed to the failure callback is dropped.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.processors.TransactionProcessor
import io.mpos.transactions.Transaction
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import java.util.Locale

/**
 * Suspending wrappers around the callback-based [TransactionProcessor] calls.
 */
suspend fun TransactionProcessor.finalizeTransactionAwait(
    transaction: Transaction,
    locale: Locale
): CommonResult<Transaction, MposError> {
    // Throws CancellationException if the calling coroutine is already cancelled, so the processor
    // call is not started for it.
    coroutineContext.ensureActive()
    // suspendCoroutine is not cancellable, so once the call is made the caller waits until a
    // listener method runs. Each listener must resume exactly once, because a second resume throws
    // IllegalStateException.
    return suspendCoroutine { continuation ->
        finalizeTransaction(
            transaction,
            locale,
            object : TransactionStatusListener {
                override fun onSuccess(transaction: Transaction) {
                    continuation.resume(CommonResult.Success(transaction))
                }

                override fun onFailure(finalizeFailedTransaction: Transaction, finalizeError: MposError) {
                    continuation.resume(CommonResult.Error(finalizeError))
                }
            }
        )
    }
}

suspend fun TransactionProcessor.voidTransactionAwait(
    transaction: Transaction,
    locale: Locale
): CommonResult<Transaction, MposError> {
    // Same cancellation check and single-resume rule as finalizeTransactionAwait.
    coroutineContext.ensureActive()
    return suspendCoroutine { continuation ->
        voidTransaction(
            transaction,
            locale,
            object : VoidTransactionCallback {
                override fun success(transaction: Transaction) {
                    continuation.resume(CommonResult.Success(transaction))
                }

                override fun failure(voidFailedTransaction: Transaction, error: MposError) {
                    continuation.resume(CommonResult.Error(error))
                }
            }
        )
    }
}

suspend fun TransactionProcessor.executeTransactionAwait(
    transaction: Transaction,
    locale: Locale
): CommonResult<Transaction, MposError> {
    // Same pattern as the other wrappers. On success the result holds the transaction the callback
    // supplies rather than the argument.
    coroutineContext.ensureActive()
    return suspendCoroutine { continuation ->
        executeTransaction(
            transaction,
            locale,
            object : TransactionResultListener {
                override fun onSuccess(executedTransaction: Transaction) {
                    continuation.resume(CommonResult.Success(executedTransaction))
                }

                override fun onFailure(backendTransaction: Transaction, error: MposError) {
                    continuation.resume(CommonResult.Error(error))
                }
            }
        )
    }
}
