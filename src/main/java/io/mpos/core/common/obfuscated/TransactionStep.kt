package io.mpos.core.common.obfuscated

import io.mpos.transactions.TransactionAction
import io.mpos.transactions.actionresponse.TransactionActionResponse
import kotlinx.coroutines.CompletableDeferred

/**
 * A step runs through execute(). abort() moves it to FlowState.ABORT and completes the channel so
 * that anything waiting on it resumes.
 */
abstract class TransactionStep {
    // Completed once the step gets aborted
    protected val channel: CompletableDeferred<Unit> = CompletableDeferred()
    protected var state = FlowState.CONTINUE

    abstract fun execute()

    /**
     * Runs the step, the same as execute().
     */
    fun start() = execute()

    /**
     * Subclasses that override this should call super, or the channel never completes. A second
     * call is harmless because completing an already completed CompletableDeferred has no effect.
     */
    open fun abort() {
        state = FlowState.ABORT
        channel.complete(Unit)
    }

    /**
     * Steps that don't react to action responses ignore them.
     */
    open fun onActionResponse(action: TransactionAction, response: TransactionActionResponse) {
        // do nothing
    }
}
