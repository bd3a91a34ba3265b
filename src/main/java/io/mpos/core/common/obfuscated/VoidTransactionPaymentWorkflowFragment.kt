/*
 * Runs a void as a payment workflow step inside the fragment context built from contextMeta.
 * execute moves the transaction to AWAITING_COMPLETION, shows a processing prompt, then hands
 * control to voidWithRecovery with the injected VoidWithRecoveryFragment. displayTransactionStatus
 * is passed as a function reference, so voidWithRecovery decides whether the completed-status
 * prompt and the idle-screen timeout run.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.CommonResult
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class VoidTransactionPaymentWorkflowFragment(
    transaction: DefaultTransaction,
    workflow: PaymentWorkflow,
    workflowListener: DefaultPaymentListener?,
    private val paymentTextDisplayerHelper: PaymentTextDisplayerHelper,
    profiler: Profiler,
    private val voidWithRecoveryFragment: VoidWithRecoveryFragment,
    contextMeta: VoidOrErrorTransactionType,
    scope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined)
) : AbstractPaymentWorkflowFragment(transaction, workflow, workflowListener, profiler, scope) {

    private val paymentFragment = WorkflowFragmentContext(
            contextMeta.categoryName, scope, contextMeta.category, transaction,
            workflowListener, channel, profiler)

    override fun execute() {
        paymentFragment.launchFragment {
            transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)

            displayProcessing().toString()

            runVoidWithRecovery()
        }
    }

    private suspend fun displayProcessing(): CommonResult<*, *> {
        // The remove-card prompt is chosen only when quick-chip behaviour applies and the
        // accessory reports a card present; a null accessory counts as no card.
        val removeCard = if (hasQuickChipBehavior()) transaction.accessory?.isCardPresent() ?: false else false

        val prompt = if (removeCard) {
            LocalizationPrompt.REMOVE_CARD_WITH_PROCESSING
        } else {
            LocalizationPrompt.COMPLETING_TRANSACTION
        }

        val result = TransactionOperations.performTransaction(paymentTextDisplayerHelper, prompt, transaction)

        // A display error keeps its original error but is wrapped in FragmentResult.Failure; a
        // success is returned as is.
        return when (result) {
            is CommonResult.Success -> result
            is CommonResult.Error -> CommonResult.Error(FragmentResult.Failure(result.error))
        }
    }

    private suspend fun runVoidWithRecovery(): CommonResult<FragmentResult, FragmentResult> {
        return voidWithRecovery(voidWithRecoveryFragment, ::displayTransactionStatus)
    }

    private suspend fun displayTransactionStatus() {
        // Shows the completed-with-status prompt for the current transaction before the
        // idle-screen timeout starts.
        val result = TransactionOperations.performTransactionWithStatus(paymentTextDisplayerHelper, LocalizationPrompt.COMPLETED_WITH_STATUS, transaction)
        result.toString()

        showIdleScreenAfterTimeout()
    }
}
