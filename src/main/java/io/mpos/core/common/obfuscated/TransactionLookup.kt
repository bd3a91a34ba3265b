/*
 * Turns the callback-based RecoveryStrategy.lookup into a suspending call that returns either the
 * found transaction or the error as a CommonResult.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.transactions.Transaction
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal object TransactionLookup {
    suspend fun lookupTransaction(
        recoveryStrategy: RecoveryStrategy,
        identifier: String,
        locale: Locale
    ): CommonResult<Transaction, MposError> {
        // Uses non-cancellable suspendCoroutine, so the caller waits until a callback fires. A
        // continuation can be resumed only once, so a second callback would throw
        // IllegalStateException.
        return suspendCoroutine { continuation ->
            recoveryStrategy.lookup(identifier, locale, object : TransactionCallback {
                override fun onSuccess(lookupSuccessTransaction: Transaction) {
                    continuation.resume(CommonResult.Success(lookupSuccessTransaction))
                }

                override fun onError(error: MposError) {
                    continuation.resume(CommonResult.Error(error))
                }
            })
        }
    }
}
