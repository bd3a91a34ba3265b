package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.helper.Profiler
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionStatus
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.coroutineContext
import java.util.Locale

/**
 * Recovers from a failed request by looking the transaction up at the backend, if the error
 * allows it. Otherwise the error is returned as is.
 *
 * The local transaction is moved into [TransactionStatus.INCONCLUSIVE] before the lookup.
 */
internal suspend fun tryRecoverRequestError(
    transaction: DefaultTransaction,
    profiler: Profiler,
    category: Profiler.Category,
    locale: Locale,
    recoveryStrategy: RecoveryStrategy,
    error: MposError
): CommonResult<Transaction, MposError> {
    // Cancellation is checked before anything else, so a cancelled caller leaves the transaction
    // status untouched.
    coroutineContext.ensureActive()
    if (!ErrorStatusMapper.isRecoverableError(error)) {
        return CommonResult.Error(error)
    }
    // This happens only for recoverable errors. The shown code never resets it if the lookup
    // fails.
    transaction.status = TransactionStatus.INCONCLUSIVE
    val result = ProfilingUtils.measure(
        profiler,
        category,
        "trying to recover from failing execute, now querying transaction to continue",
        { "lookup transaction successful, continuing with successful flow" },
        { "lookup transaction failed, continuing with error flow" }
    ) {
        TransactionLookup.lookupTransaction(
            recoveryStrategy,
            transaction.identifier,
            locale
        )
    }
    // A lookup error is returned in place of the original request error.
    return when (result) {
        is CommonResult.Success -> CommonResult.Success(result.value)
        is CommonResult.Error -> result
    }
}
