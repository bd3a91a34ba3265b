/*
 * Base for payment workflow fragments. It holds the transaction, workflow, listener, profiler and
 * scope. Transaction processor, configuration and locale are read from the workflow on each
 * access, not cached. Notification and idle-screen helpers each return without acting when the
 * flow state is ABORT, so an aborted flow sends no further callbacks or display changes.
 * voidWithRecovery turns a void fragment outcome into a CommonResult and runs a follow-up block
 * only for the outcomes treated as finished.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.helper.Profiler
import io.mpos.shared.processors.TransactionProcessor
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.transactions.DefaultTransaction
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

abstract class AbstractPaymentWorkflowFragment @JvmOverloads constructor(
    @JvmField protected var transaction: DefaultTransaction,
    protected val workflow: PaymentWorkflow,
    @JvmField protected var callbacks: DefaultPaymentListener?,
    val profiler: Profiler,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined)
) : TransactionStep() {


    companion object

    /**
     * Runs the void fragment and invokes [block] when the void succeeded, was cancelled
     * or ended with a scheduled reversal.
     */
    protected suspend fun voidWithRecovery(
        fragment: VoidWithRecoveryFragment, block: suspend () -> Unit
    ): CommonResult<FragmentResult, FragmentResult> {
        // Completed maps to Success, Cancelled to an Error carrying Approved, and Failed to the
        // failure built from its error.
        val result = when (val outcome = fragment.start()) {
            ResultState.Completed -> CommonResult.Success(FragmentResult.Success)
            ResultState.Cancelled -> CommonResult.Error(FragmentResult.Approved)
            is ResultState.Failed -> FragmentResult.failure(
                outcome.error
            )
        }

        // True only for the Cancelled branch, whose error value is Approved.
        val skipAbort = result is CommonResult.Error && result.error == FragmentResult.Approved
        // A failure with a null error gives a null errorType here, so it does not count as a
        // scheduled reversal.
        val reversal =
            result is CommonResult.Error && (result.error is FragmentResult.Failure && result.error.error?.errorType == ErrorType.TRANSACTION_REVERSAL_SCHEDULED)
        // Ordinary failures skip block and are only returned to the caller; for example, a
        // scheduled reversal still runs block.
        if (result is CommonResult.Success || skipAbort || reversal) {
            block()
        }
        return result
    }

    protected val transactionProcessor: TransactionProcessor
        get() = workflow.transactionProcessor

    protected val configuration: Configuration
        get() = workflow.configuration

    protected val locale: Locale
        get() = workflow.locale

    /**
     * Errors go to onUnhandledFailure unless the flow is aborted; with no listener the error is
     * dropped.
     */
    protected open fun reportError(error: MposError) {
        if (state == FlowState.ABORT) {
            return
        }
        callbacks?.onUnhandledFailure(error)
    }

    protected fun hasQuickChipBehavior(): Boolean =
        configuration.processingOptionsContainer.accessoryBehaviors.contains(ProcessingOptions.Behavior.QUICK_CHIP)

    protected open fun notifyTransactionStarted() {
        if (state == FlowState.ABORT) {
            return
        }

        callbacks?.onAuthorized()
    }

    protected fun notifyTransactionFinished() {
        if (state == FlowState.ABORT) {
            return
        }

        callbacks?.onDeclined()
    }

    /**
     * With a card still inserted, the idle timer is deferred until removal; otherwise the timer is
     * not tied to removal and the idle screen is shown after the timeout directly.
     */
    protected fun showIdleScreenAfterTimeout() {
        if (state == FlowState.ABORT) {
            return
        }
        if (transaction.accessory == null) {
            return
        }
        if (transaction.accessory.isCardPresent) {
            transaction.accessory.showIdleScreenTimerAfterCardRemoval(true)
        } else {
            transaction.accessory.showIdleScreenTimerAfterCardRemoval(false)
            transaction.accessory.displayModule.displayIdleScreenAfterTimeout()
        }
    }
}
