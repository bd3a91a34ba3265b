/*
 * Gets the processor for one transaction by letting DefaultProvider.getTransactionProcessor choose
 * it.
 */
package io.mpos.shared.provider

import io.mpos.shared.processors.TransactionProcessor
import io.mpos.shared.transactions.DefaultTransaction

class ProcessorModule {
    fun abstractTransactionProcessor(
        defaultProvider: DefaultProvider,
        transaction: DefaultTransaction
    ): TransactionProcessor = defaultProvider.getTransactionProcessor(transaction)
}
