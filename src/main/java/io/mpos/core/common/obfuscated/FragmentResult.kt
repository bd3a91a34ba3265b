/*
 * Models the outcome of a payment step as a sealed set of cases: four singletons and four that
 * carry an error or transactions, so a when over it must cover each case. The companion's helpers
 * build the error-side cases already wrapped in CommonResult.Error, the form that
 * FragmentResultDispatcher and ProfilingUtils.measureFragment take.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import io.mpos.transactions.Transaction

sealed class FragmentResult {
    object Success : FragmentResult()
    object Pending : FragmentResult()
    object Declined : FragmentResult()
    object Approved : FragmentResult()
    /**
     * The error is nullable: FragmentResultDispatcher substitutes an INTERNAL_INCONSISTENCY error
     * when it is null, while every helper below passes a non-null one.
     */
    data class Failure(val error: MposError?) : FragmentResult()
    data class UnableToGoOnline(val error: MposError?) : FragmentResult()
    data class RequestOnlinePin(val transaction: Transaction) : FragmentResult()
    /**
     * Carries both the new transaction and the one it takes the place of, and the dispatcher hands
     * them to the listener in that order.
     */
    data class Replaced(val transaction: Transaction, val oldTransaction: Transaction) :
        FragmentResult()

    companion object FragmentResultFactory {
        fun failure(errorType: ErrorType): CommonResult.Error<Failure> {
            return CommonResult.Error(
                Failure(
                    DefaultMposError(
                        errorType
                    )
                )
            )
        }

        fun failureWithInfo(
            errorType: ErrorType,
            developerInfo: String
        ): CommonResult.Error<Failure> {
            return CommonResult.Error(
                Failure(
                    DefaultMposError(
                        errorType,
                        developerInfo
                    )
                )
            )
        }

        fun unableToGoOnlineWithInfo(
            errorType: ErrorType,
            developerInfo: String
        ): CommonResult.Error<UnableToGoOnline> {
            return CommonResult.Error(
                UnableToGoOnline(
                    DefaultMposError(
                        errorType,
                        developerInfo
                    )
                )
            )
        }

        fun unableToGoOnline(error: MposError): CommonResult.Error<UnableToGoOnline> {
            return CommonResult.Error(UnableToGoOnline(error))
        }

        fun failure(error: MposError): CommonResult.Error<Failure> {
            return CommonResult.Error(Failure(error))
        }
    }
}
