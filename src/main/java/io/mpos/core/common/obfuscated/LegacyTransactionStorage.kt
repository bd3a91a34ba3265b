/*
 * Asynchronous store of transactions: each operation takes a callback through which its result
 * arrives, and bulk reads and deletes are paged by offset and limit.
 */
package io.mpos.core.common.obfuscated

import io.mpos.transactions.Transaction

/**
 * Transactions kept on the device for offline processing; results arrive through the callbacks.
 */
interface LegacyTransactionStorage {

    /**
     * Deletes only the page picked by offset and limit, while deleteAllTransactions takes no
     * range.
     */
    fun deleteTransactions(offset: Int, limit: Int, listener: OperationCallback<Void>)

    fun queryTransaction(offset: Int, limit: Int, invertedSortOrder: Boolean, listener: OperationCallback<List<Transaction>>)

    fun deleteAllTransactions(listener: OperationCallback<Void>)

    fun insertTransaction(transaction: Transaction, listener: OperationCallback<Void>)

    fun lookupTransaction(transactionIdentifier: String, externallyManagedProcess: Boolean, listener: OperationCallback<Transaction>)

    fun updateTransaction(transaction: Transaction, listener: OperationCallback<Void>)
}
