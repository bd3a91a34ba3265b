/*
 * Wraps the callback-based force void in a suspend function that returns a CommonResult.
 */
package io.mpos.shared.network.services

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionStatusDetailsCodes
import kotlinx.coroutines.suspendCancellableCoroutine

internal suspend fun ForceVoidTransactionService.sendForceVoid(
    transactionId: String,
    statusDetailsCode: TransactionStatusDetailsCodes,
): CommonResult<Transaction, MposError> {
    // Suspends until start calls back; a rejected status code calls back inside start itself,
    // before it returns.
    return suspendCancellableCoroutine { continuation ->
        start(transactionId, statusDetailsCode,
            object : ForceVoidTransactionSuccessFailureListener {

                override fun onSuccess(t: Transaction) {
                    continuation.resume(CommonResult.Success(t), null)
                }

                override fun onFailure(error: MposError) {
                    // Failures are returned as CommonResult.Error rather than thrown, so callers
                    // branch on the result.
                    continuation.resume((CommonResult.Error(error)), null)
                }

            }
        )
    }
}
