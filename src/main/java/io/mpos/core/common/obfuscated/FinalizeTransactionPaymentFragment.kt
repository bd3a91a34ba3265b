/*
 * Runs the finalize step of a payment workflow. It marks the transaction as awaiting completion,
 * shows a processing prompt and asks the transaction processor to finalize. On a processor error
 * it tries the recovery strategy, if one is given. A successful result is merged into the
 * workflow's transaction and checked for a final status, then shown with the formatted amount
 * before the fragment reports Approved or Declined. All steps run in one launchFragment block on
 * the given scope, so each suspend step finishes before the next starts.
 */
package io.mpos.core.common.obfuscated

import io.mpos.core.common.obfuscated.TransactionOperations.performTransaction
import io.mpos.core.common.obfuscated.TransactionOperations.performTransactionWithStatus
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class FinalizeTransactionPaymentFragment(
    transaction: DefaultTransaction,
    workflow: PaymentWorkflow,
    private val recoveryHelper : RecoveryStrategy?,
    listener: DefaultPaymentListener?,
    private val paymentTextDisplayerHelper: PaymentTextDisplayerHelper,
    profiler: Profiler,
    scope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined)
) : AbstractPaymentWorkflowFragment(transaction, workflow, listener, profiler, scope) {

    /**
     * Task context that ties this fragment's coroutine to the finalize profiling category; execute
     * launches all its work through it.
     */
    private val finalizeTask = WorkflowFragmentContext("finalize transaction", scope, Profiler.Category.TRANSACTION_PROCESSING_FINALIZE, transaction, callbacks, channel, profiler)

    private suspend fun displayProcessing() : CommonResult<Any, FragmentResult> {
        // The remove-card prompt is chosen only when quick-chip behavior applies and a card is
        // still present; otherwise the completing prompt is shown.
        val prompt = if (hasQuickChipBehavior() && transaction.accessory.isCardPresent) LocalizationPrompt.REMOVE_CARD_WITH_PROCESSING else LocalizationPrompt.COMPLETING_TRANSACTION
        // A display error is wrapped as a fragment Failure so that execute can return it directly
        // from launchFragment.
        return when(val processResult = performTransaction(paymentTextDisplayerHelper, prompt, transaction)) {
            is CommonResult.Success -> processResult
            is CommonResult.Error -> CommonResult.Error(FragmentResult.Failure(processResult.error))
        }
    }

    private suspend fun displayStatusOnAccessory() {
        // The amount is formatted with the transaction's currency and passed as the single prompt
        // argument.
        val formattedAmount = arrayOf(CurrencyWrapper(transaction.currency).formatAmountAndCurrency(transaction.amount))
        val printResult = performTransactionWithStatus(paymentTextDisplayerHelper, workflow.finalPrompt, transaction, formattedAmount)
        printResult.toString()
        showIdleScreenAfterTimeout()
    }

    private suspend fun tryRecoverRequestError(error : MposError) : CommonResult<Transaction, MposError> {
        // without a recovery strategy the original error is returned
        if (recoveryHelper == null) return CommonResult.Error(error)
        // A recovered transaction is returned as it is; if recovery also fails, the caller sees
        // the original finalize error and not the recovery error.
        return when(val result = tryRecoverRequestError(transaction, profiler, Profiler.Category.TRANSACTION_PROCESSING_FINALIZE_RECOVERY, locale, recoveryHelper, error)) {
            is CommonResult.Success<*> -> result
            is CommonResult.Error<*> -> {
                result.error
                CommonResult.Error(error)
            }
        }
    }

    override fun execute() {
        finalizeTask.launchFragment {
            transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
            when (val displayResult = displayProcessing()) {
                is CommonResult.Success -> Unit // ignore
                is CommonResult.Error -> return@launchFragment displayResult
            }

            // Only processor errors go to recovery; a success passes through unchanged.
            val finalizeResult = when (val processorResult = transactionProcessor.finalizeTransactionAwait(transaction, locale)) {
                is CommonResult.Success -> processorResult
                is CommonResult.Error -> tryRecoverRequestError(processorResult.error)
            }
            // This local shadows the fragment's transaction, so the qualified references below are
            // needed to reach the field.
            val transaction = when (finalizeResult) {
                is CommonResult.Success -> finalizeResult
                is CommonResult.Error -> return@launchFragment FragmentResult.failure(finalizeResult.error)
            }.value
            // The response is merged before the status check, so even a non-final status leaves
            // its data on the workflow's transaction.
            this@FinalizeTransactionPaymentFragment.transaction.mergeWithTransaction(transaction)
            if (isNotFinalStatus(transaction)) {
                // A status other than approved, accepted or declined counts as an invalid server
                // response.
                return@launchFragment FragmentResult.failure(ErrorType.SERVER_INVALID_RESPONSE)
            }
            displayStatusOnAccessory()
            // Only DECLINED maps to Declined; APPROVED and ACCEPTED both report Approved.
            return@launchFragment CommonResult.Success(if (this@FinalizeTransactionPaymentFragment.transaction.status == TransactionStatus.DECLINED) FragmentResult.Declined else FragmentResult.Approved)
        }
    }

    private fun isNotFinalStatus(transaction: Transaction) : Boolean {
        return when (transaction.status) {
            TransactionStatus.APPROVED, TransactionStatus.ACCEPTED, TransactionStatus.DECLINED -> false
            else -> true
        }
    }

}
