/*
 * Sends a void for a transaction and sorts the outcome into a ResultState. start issues the void;
 * on success it checks that the merged transaction reached a void status, and on a recoverable
 * error it marks the transaction INCONCLUSIVE and runs a status lookup through the fallback
 * RecoveryStrategy. Each path merges the returned Transaction into the shared DefaultTransaction
 * before reading its status. An inconclusive void failure can then be turned into a scheduled
 * auto-reversal on the VoidQueue. That happens only for charges, with the toggle on and an
 * OnlineTransactionProcessor.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.featuretoggles.SdkFeatureToggle
import io.mpos.provider.ProviderOptions
import io.mpos.shared.CommonResult
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.Profiler
import io.mpos.shared.processors.OnlineTransactionProcessor
import io.mpos.shared.processors.TransactionProcessor
import io.mpos.shared.processors.payworks.VoidQueue
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.core.common.obfuscated.ErrorStatusMapper.isRecoverableError
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.TransactionType
import java.util.Locale

class VoidWithRecoveryFragment(
        private val transactionProcessor: TransactionProcessor,
        private val transaction: DefaultTransaction,
        private val locale: Locale,
        private val profiler: Profiler,
        private val fallbackRecovery: RecoveryStrategy?,
        private val voidQueue: VoidQueue,
        private val providerOptions: ProviderOptions,
        private val featureToggleManager: FeatureToggleManager) {

   /**
    * Despite its name, this sends the void request itself; start expects a Success to carry a
    * Transaction and an Error to carry an MposError.
    */
   private suspend fun lookupTransactionStatus(): CommonResult<*, *> = transactionProcessor.voidTransactionAwait(transaction, locale)

    /**
     * Merging first means every branch reads the looked-up status. Example: cause
     * TRANSACTION_SESSION_EXPIRED, status still APPROVED, toggle on: the result is Cancelled. With
     * the toggle off, the result is an inconclusive failure.
     */
    private fun resolveVoidStatusAfterError(category: Profiler.Category, tx: Transaction, cause: MposError): ResultState {
        transaction.mergeWithTransaction(tx)

        return when {
            isVoidStatus(transaction) -> ResultState.Completed

            cause.errorType == ErrorType.TRANSACTION_SESSION_EXPIRED && transaction.status == TransactionStatus.APPROVED -> {
                if (isDeclinedVoidRecoveryEnabled()) {
                    profiler.event(category, "DoubleCharge/RecoveredDeclinedVoid")
                    ResultState.Cancelled
                } else {
                    profiler.event(category, "DoubleCharge/InconclusiveDeclinedVoid")
                    ResultState.Failed(DefaultMposError(ErrorType.TRANSACTION_VOID_INCONCLUSIVE, "void unsuccessful, tx is still approved/accepted/pending"))
                }
            }
            else -> {
                profiler.event(category, "DoubleCharge/InconclusiveUnhandledStatus/${transaction.status}")
                ResultState.Failed(DefaultMposError(ErrorType.TRANSACTION_VOID_INCONCLUSIVE, "void unsuccessful, tx is still approved/accepted/pending"))
            }
        }
    }

    /**
     * A successful response whose merged status is not void yields SERVER_INVALID_RESPONSE, which
     * is not an inconclusive error, so start never schedules an auto-reversal for it.
     */
    private fun verifyVoidResponse(tx: Transaction): ResultState {
        tx.toString()

        transaction.mergeWithTransaction(tx)

        if (!isVoidStatus(transaction)) {
            profiler.event(profilerCategory, "DoubleCharge/InconclusiveInvalidStatus/${transaction.status}")
            return ResultState.Failed(DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "transaction was not voided correctly (void response is success, but tx is not declined/aborted/error)"))
        }

        return ResultState.Completed
    }

    /**
     * Only DECLINED, ERROR and ABORTED count as a completed void; any other status, including
     * APPROVED, does not.
     */
    private fun isVoidStatus(tx: Transaction): Boolean = when (tx.status) {
        TransactionStatus.DECLINED, TransactionStatus.ERROR, TransactionStatus.ABORTED -> true
        else -> false
    }

    companion object {
        private val profilerCategory = Profiler.Category.TRANSACTION_PROCESSING_VOID_RECOVERY
    }

    suspend fun start(): ResultState {
        val resultState = when (val result = lookupTransactionStatus()) {
            is CommonResult.Success -> verifyVoidResponse(result.value as Transaction)
            is CommonResult.Error -> recoverFromFailedVoidCall(result.error as MposError)
        }

       // Only a Failed result with TRANSACTION_VOID_INCONCLUSIVE qualifies. If scheduling fails,
       // applyAutoreversal returns null and the original inconclusive result is kept.
       return if (isInconclusiveVoidResult(resultState) && isAutoReversalEligible(transaction) && transactionProcessor is OnlineTransactionProcessor) {
           applyAutoreversal() ?: resultState
        } else {
            resultState
        }
    }

    private suspend fun runRecoverableVoid(recovery: RecoveryStrategy): CommonResult<*, *> {
        // The fallback strategy runs through lookupWithMeasure with this class's profiler,
        // transaction, void-recovery category and locale, and an empty block.
        return lookupWithMeasure(recovery, profiler, transaction, profilerCategory, locale) { }
    }

    private suspend fun recoverFromFailedVoidCall(cause: MposError) : ResultState {
        return when {
            // A non-recoverable error, or no fallback strategy, returns the original void error
            // unchanged, with no status change.
            !isRecoverableError(cause) || fallbackRecovery == null -> ResultState.Failed(cause)

            else -> {
                // The status and error are set before the lookup, so a lookup that fails leaves
                // the transaction INCONCLUSIVE and carrying the void error.
                transaction.status = TransactionStatus.INCONCLUSIVE
                transaction.error = cause

                when (val x = runRecoverableVoid(fallbackRecovery)) {
                    is CommonResult.Success -> resolveVoidStatusAfterError(profilerCategory, x.value as Transaction, cause)
                    is CommonResult.Error -> {
                        profiler.event(profilerCategory, "DoubleCharge/InconclusiveNoConnection")
                        // This inconclusive error is the case that start may turn into a scheduled
                        // auto-reversal.
                        ResultState.Failed(DefaultMposError(ErrorType.TRANSACTION_VOID_INCONCLUSIVE, "void and lookup unsuccessful, tx may be approved/accepted/pending"))
                    }
                }
            }
        }
    }

    private fun isDeclinedVoidRecoveryEnabled(): Boolean {
        return featureToggleManager.isFeatureEnabled(SdkFeatureToggle.MOBILE_SDK_DECLINED_VOID_RECOVERY_JVM)
    }

    private fun isInconclusiveVoidResult(result: ResultState): Boolean {
        return result is ResultState.Failed && result.error.errorType == ErrorType.TRANSACTION_VOID_INCONCLUSIVE
    }

    private fun isAutoReversalEligible(transaction: DefaultTransaction) : Boolean {
        // Both the persisted auto-reversal toggle and a CHARGE type are required; refunds and
        // other types are never scheduled.
        return featureToggleManager.isFeatureEnabled(SdkFeatureToggle.MOBILE_SDK_PERSISTED_AUTO_REVERSAL_JVM) && transaction.type == TransactionType.CHARGE
    }

    private suspend fun applyAutoreversal(): ResultState? {
        // The void is queued by transaction identifier with reason INCONCLUSIVE_STATUS and the
        // current provider options.
        val scheduleResult = voidQueue.scheduleVoid(transaction.identifier, VoidQueue.VoidReason.INCONCLUSIVE_STATUS, providerOptions)
        if (scheduleResult) {
            profiler.event(profilerCategory, "DoubleCharge/AutoReversal")
            // Once a reversal is queued, the transaction is reported as ERROR with the
            // auto-reversal status code. The caller gets TRANSACTION_REVERSAL_SCHEDULED instead of
            // the inconclusive error.
            transaction.status = TransactionStatus.ERROR
            transaction.statusDetails.code = TransactionStatusDetailsCodes.ERROR_AUTOREVERSAL_INCONCLUSIVE
            return ResultState.Failed(DefaultMposError(ErrorType.TRANSACTION_REVERSAL_SCHEDULED, "Autoreversal is scheduled for reverting the transaction"))
        } else {
            profiler.event(profilerCategory, "DoubleCharge/FailedScheduleVoid")
            return null
        }
    }
}
