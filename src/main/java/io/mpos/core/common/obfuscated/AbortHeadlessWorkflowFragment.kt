/*
 * Aborts a payment without user interaction by marking the transaction as awaiting completion and
 * then voiding it through the shared void-with-recovery step. execute only launches this work
 * inside a profiled fragment context, on the given coroutine scope, which defaults to
 * Dispatchers.Default.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.helper.Profiler
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class AbortHeadlessWorkflowFragment(
        transaction: DefaultTransaction,
        workflow: PaymentWorkflow,
        listener: DefaultPaymentListener,
        profiler: Profiler,
        private val voidWithRecoveryFragment: VoidWithRecoveryFragment,
        scope: CoroutineScope = CoroutineScope(Dispatchers.Default)
) : AbstractPaymentWorkflowFragment(transaction, workflow, listener, profiler, scope) {
    private val abortFragment = WorkflowFragmentContext("abort transaction headless", scope, Profiler.Category.TRANSACTION_PROCESSING_ABORT_HEADLESS, transaction, listener, channel, profiler)

    override fun execute() {
        abortFragment.launchFragment {
            // The state change is propagated before the void starts, so listeners see the
            // transaction as awaiting completion while the void runs.
            transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
            voidTransaction()
        }
    }

    private suspend fun voidTransaction() = voidWithRecovery(
            fragment = voidWithRecoveryFragment,
            block = {}
    )

}
