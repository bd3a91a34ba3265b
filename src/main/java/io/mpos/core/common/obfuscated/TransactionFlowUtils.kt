/*
 * Turns callback-based transaction operations into suspend functions that return CommonResult.
 * This lets workflow code look up, monitor, execute, or register and execute a transaction in
 * sequence. Each adapter registers a listener and resumes the coroutine from its success or error
 * callback. lookupWithMeasure also profiles the lookup and logs its outcome.
 */
@file:JvmName("TransactionFlowUtils")

package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.helper.Profiler
import io.mpos.shared.processors.OnlineTransactionProcessor
import io.mpos.transactions.Transaction
import io.mpos.transactions.account.AccountParameters
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.suspendCancellableCoroutine

suspend fun lookupWithMeasure(recoveryStrategy: RecoveryStrategy, profiler: Profiler, transaction: Transaction, category: Profiler.Category, locale: Locale, logger: (message: String) -> Unit): CommonResult<Transaction, MposError> {
    // The lookup runs inside ProfilingUtils.measure under the given category, which receives the
    // fixed success and failure text builders.
    val result = ProfilingUtils.measure(profiler, category, "trying to recover from failed call, now querying transaction to continue", LookupSuccessMessage::successMessage, LookupFailureMessage::failureMessage) {
        TransactionLookup.lookupTransaction(recoveryStrategy, transaction.identifier, locale)
    }
    return when (result) {
        is CommonResult.Success -> {
            logger("lookup success; transaction status: ${result.value.status}")
            // On success the value is wrapped in a new Success, while an error result is returned
            // unchanged.
            CommonResult.Success(result.value)
        }
        is CommonResult.Error -> {
            logger("lookup failed")
            result
        }
    }
}

/**
 * Suspends until the notifier reports a result for the transaction's identifier. The cancellation
 * handler is attached after the listener, so cancelling during the wait calls notifyMessage with
 * the same identifier.
 */
suspend fun monitorTransaction(notifier: MessageNotifier, transaction: Transaction, logger: (message: String) -> Unit): CommonResult<Transaction, MposError> = suspendCancellableCoroutine { continuation ->
    notifier.notifyMessageWithListener(transaction.identifier, object : TransactionResultListener2 {
        override fun onError(error: MposError) {
            logger("monitoring failed")
            continuation.resume(CommonResult.Error(error))
        }

        override fun onTransaction(transaction: Transaction) {
            logger("monitoring successful")
            continuation.resume(CommonResult.Success(transaction))
        }
    })
    continuation.invokeOnCancellation {
        notifier.notifyMessage(transaction.identifier)
    }
}

/**
 * Uses plain suspendCoroutine, so cancellation is not passed on to the processor and the caller
 * waits for a callback. Only one callback may fire, because a second resume on the same
 * continuation throws IllegalStateException.
 */
suspend fun executeTransaction(processor: OnlineTransactionProcessor, transaction: Transaction, accountParameters: AccountParameters, locale: Locale): CommonResult<Transaction, MposError> = suspendCoroutine { continuation ->
    processor.executeTransaction(transaction, accountParameters, locale, object : TransactionResultListener {
        override fun onSuccess(executedTransaction: Transaction) {
            continuation.resume(CommonResult.Success(executedTransaction))
        }

        override fun onFailure(executedTransaction: Transaction, error: MposError) {
            // The transaction passed to onFailure is dropped, and only the error reaches the
            // caller.
            continuation.resume(CommonResult.Error(error))
        }
    })
}

/**
 * Same adapter as executeTransaction, but it calls the processor's registerAndExecuteTransaction.
 */
suspend fun registerAndExecuteTransaction(processor: OnlineTransactionProcessor, transaction: Transaction, accountParameters: AccountParameters, locale: Locale): CommonResult<Transaction, MposError> = suspendCoroutine { continuation ->
    processor.registerAndExecuteTransaction(transaction, accountParameters, locale, object : TransactionResultListener {
        override fun onSuccess(executedTransaction: Transaction) {
            continuation.resume(CommonResult.Success(executedTransaction))
        }

        override fun onFailure(executedTransaction: Transaction, error: MposError) {
            continuation.resume(CommonResult.Error(error))
        }
    })
}
