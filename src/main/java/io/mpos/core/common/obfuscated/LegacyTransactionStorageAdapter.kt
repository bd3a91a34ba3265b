/*
 * Bridges listener-based storage calls to a suspending store that returns CommonResult values.
 * Each method starts one coroutine on the shared scope, calls the matching delegate method, and
 * lets the block's result reach the listener. Write methods keep an error as it is but turn any
 * success into a null payload, so callers learn only that the write finished. Read methods pass
 * the delegate's result through unchanged. With the default unconfined scope, each coroutine
 * starts on the caller's thread and stays there until its first suspension.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.CommonResult
import io.mpos.transactions.Transaction

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Legacy storage adapter that implements the `LegacyTransactionStorage` interface by delegating to
 * the `TransactionStore` interface. Every call is launched on the adapter's own coroutine scope and
 * its `CommonResult` is handed to the given listener.
 */
class LegacyTransactionStorageAdapter(
    private val delegate: TransactionStore,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined)
) : LegacyTransactionStorage {

    override fun deleteTransactions(offset: Int, limit: Int, listener: OperationCallback<Void>) {
        coroutineScope.launchAndCallbackOnCompletion(listener) {
            // Matching on the result type lets the success branch replace the payload, while an
            // error keeps the delegate's original error object.
            when (val result = delegate.deleteTransactions(offset, limit)){
                is CommonResult.Success -> {
                    result.value
                    // The listener is typed on Void, so the store's success value is dropped and
                    // null is sent instead.
                    CommonResult.Success<Void?>(null)
                }
                is CommonResult.Error -> result
            }
        }
    }

    override fun queryTransaction(
        offset: Int,
        limit: Int,
        invertedSortOrder: Boolean,
        listener: OperationCallback<List<Transaction>>
    ) {
        coroutineScope.launchAndCallbackOnCompletion(listener) {
            // Offset, limit and invertedSortOrder are forwarded untouched, so paging and ordering
            // follow whatever the store defines.
            delegate.fetchTransactionsFiltered(offset, limit, invertedSortOrder)
        }
    }

    override fun deleteAllTransactions(listener: OperationCallback<Void>) {
        coroutineScope.launchAndCallbackOnCompletion(listener) {
            when (val result = delegate.deleteAllTransactions()){
                is CommonResult.Success -> {
                    result.value
                    CommonResult.Success<Void?>(null)
                }
                is CommonResult.Error -> result
            }
        }
    }

    override fun insertTransaction(transaction: Transaction, listener: OperationCallback<Void>) {
        coroutineScope.launchAndCallbackOnCompletion(listener) {
            when (val result = delegate.saveTransaction(transaction)){
                is CommonResult.Success -> {
                    result.value
                    CommonResult.Success<Void?>(null)
                }
                is CommonResult.Error -> result
            }
        }
    }

    override fun lookupTransaction(
        transactionIdentifier: String,
        externallyManagedProcess: Boolean,
        listener: OperationCallback<Transaction>
    ) {
        coroutineScope.launchAndCallbackOnCompletion(listener) {
            // No mapping here: the result the store finds for this reference and flag, success or
            // error, goes to the listener as is.
            delegate.findTransactionsByReference(transactionIdentifier, externallyManagedProcess)
        }
    }

    override fun updateTransaction(transaction: Transaction, listener: OperationCallback<Void>) {
        coroutineScope.launchAndCallbackOnCompletion(listener) {
            // Uses the same success-to-null mapping as the other writes, so an update reports only
            // completion or the store's error.
            when (val result = delegate.updateTransaction(transaction)){
                is CommonResult.Success -> {
                    result.value
                    CommonResult.Success<Void?>(null)
                }
                is CommonResult.Error -> result
            }
        }
    }
}
