/*
 * Runs the abort path of a payment. Inside one launched fragment context it marks the transaction
 * as awaiting completion, shows an aborting prompt, then runs the void-with-recovery fragment.
 * When that void completes, is cancelled or ends with a scheduled reversal, the inherited
 * voidWithRecovery calls displayTransactionStatus. That method shows the completed-with-status
 * prompt and then sets up the idle screen. All steps run in order in one suspend block, so each
 * prompt is shown before the next step starts.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.core.common.obfuscated.TransactionOperations.performTransaction
import io.mpos.core.common.obfuscated.TransactionOperations.performTransactionWithStatus
import io.mpos.shared.CommonResult
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class AbortTransactionPaymentWorkflowFragment(
    transaction: DefaultTransaction,
    workflow: PaymentWorkflow,
    callbacks: DefaultPaymentListener?,
    private val paymentTextDisplayerHelper: PaymentTextDisplayerHelper,
    profiler: Profiler,
    private val voidWithRecoveryFragment: VoidWithRecoveryFragment,
    scope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined)
) : AbstractPaymentWorkflowFragment(transaction, workflow, callbacks, profiler, scope) {



    /**
     * Context that execute launches the abort steps in, profiled under the transaction abort
     * category.
     */
    private val abortTransactionProcessor = WorkflowFragmentContext(
        "abort transaction",
        scope,
        Profiler.Category.TRANSACTION_PROCESSING_ABORT,
        transaction,
        callbacks,
        channel,
        profiler
    )

    private suspend fun displayAborting() {
        val result = performTransaction(
            paymentTextDisplayerHelper,
            LocalizationPrompt.TRANSACTION_ABORTING,
            transaction
        )
        result.toString()
    }

    private suspend fun displayTransactionStatus() {
        val result = performTransactionWithStatus(
            paymentTextDisplayerHelper,
            LocalizationPrompt.COMPLETED_WITH_STATUS,
            transaction
        )
        result.toString()
        showIdleScreenAfterTimeout()
    }

    /**
     * Binds this fragment's void fragment and status display to the base helper, which decides
     * from the void outcome whether the status is shown.
     */
    private suspend fun voidWithRecovery(): CommonResult<FragmentResult, FragmentResult> =
        voidWithRecovery(voidWithRecoveryFragment, ::displayTransactionStatus)

    override fun execute() {
        abortTransactionProcessor.launchFragment {
            // The state change is propagated before any prompt, so listeners see the transaction
            // waiting for completion while the void is still running.
            transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
            displayAborting()
            voidWithRecovery()
        }
    }
}
