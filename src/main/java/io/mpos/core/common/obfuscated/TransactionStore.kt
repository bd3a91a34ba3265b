package io.mpos.core.common.obfuscated

import io.mpos.transactions.Transaction

interface TransactionStore {

    suspend fun fetchAllTransactions(): Collection<Transaction>
    suspend fun fetchTransactions(offset: Int, limit: Int): Collection<Transaction>
    /**
     * Unlike the two-argument overload, this variant may return null.
     */
    suspend fun fetchTransactions(offset: Int, limit: Int, showSystemTransactions: Boolean): Collection<Transaction>?
    suspend fun saveTransaction(transaction: Transaction): Transaction;
    /**
     * Matching is non-strict unless strict is passed as true. The result may be null.
     */
    suspend fun findTransactionsByReference(reference: String, strict: Boolean = false): Collection<Transaction>?
    suspend fun deleteTransaction(transaction: Transaction): ObfuscatedMessageResponse

}
