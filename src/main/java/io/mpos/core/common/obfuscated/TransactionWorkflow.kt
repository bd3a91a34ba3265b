package io.mpos.core.common.obfuscated

/**
 * Exposes a transaction's outcome, a text description and a workflow for a given processing state.
 */
interface TransactionWorkflow {

    fun outcome(): TransactionOutcome

    fun withProcessingState(state: ProcessingState): TransactionWorkflow

    fun stateDescription(): String

}
