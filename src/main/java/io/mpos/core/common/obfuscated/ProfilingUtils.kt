/*
 * Wraps suspending steps in a Profiler measurement. measure opens it before running the block and
 * closes it as a success or an error according to the CommonResult side, with a message built from
 * the value. measureFragment applies this to payment steps and logs the step's FragmentResult and
 * the transaction status.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.CommonResult
import io.mpos.shared.helper.Profiler
import io.mpos.transactions.Transaction

internal object ProfilingUtils {
    /**
     * Both sides of a fragment result hold a FragmentResult, so the same logger serves as both the
     * success and the error formatter.
     */
    private fun fragmentFinishedLogger(
        fragmentName: String,
        transaction: Transaction
    ): (FragmentResult) -> String = object : (FragmentResult) -> String {
        private fun fragmentResultName(result: FragmentResult): String {
            return when (result) {
                FragmentResult.Declined -> "declined"
                FragmentResult.Pending -> "pending"
                is FragmentResult.Failure -> "failure(${result.error})"
                is FragmentResult.UnableToGoOnline -> "unableToGoOnline(${result.error})"
                is FragmentResult.RequestOnlinePin -> "request online PIN"
                FragmentResult.Approved -> "approved"
                FragmentResult.Success -> "success"
                is FragmentResult.Replaced -> "replaced"
            }
        }

        // transaction.status is read when the message is built after the block has run, so it
        // shows the status at the end of the step rather than at its start.
        override fun invoke(result: FragmentResult): String = "$fragmentName fragment finished and returning ${fragmentResultName(result)} with transaction status ${transaction.status}"
    }

    suspend fun <S, E> measure(
        profiler: Profiler,
        category: Profiler.Category,
        measurementName: String,
        onSuccess: (S) -> String,
        onError: (E) -> String,
        block: suspend () -> CommonResult<S, E>
    ): CommonResult<S, E> {
        profiler.beginMeasurement(category, measurementName)

        val result = block()

        when (result) {
            is CommonResult.Error -> profiler.endMeasurementWithError(
                category,
                onError(result.error)
            )

            is CommonResult.Success -> profiler.endMeasurement(
                category,
                onSuccess(result.value)
            )
        }

        return result
    }

    /**
     * The start label is built eagerly before the block runs, and a missing statusDetails prints
     * as null; for example, fragment "Pin" gives "starting Pin, transaction status details: null".
     */
    suspend fun <T : FragmentResult> measureFragment(
        profiler: Profiler,
        fragmentName: String,
        category: Profiler.Category,
        transaction: Transaction,
        block: suspend () -> CommonResult<T, FragmentResult>
    ): CommonResult<T, FragmentResult> = measure(
        profiler,
        category,
        measurementName = "starting $fragmentName, transaction status details: ${transaction.statusDetails?.code}",
        fragmentFinishedLogger(fragmentName, transaction),
        fragmentFinishedLogger(fragmentName, transaction),
        block
    )
}
