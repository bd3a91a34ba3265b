/*
 * Declares suspend transaction persistence operations: save, update, delete all, and delete a
 * range by offset and limit. Fetches are paged and can optionally include system transactions.
 * Lookup by reference returns a single Transaction, not a list.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.transactions.Transaction

interface TransactionStore {

    suspend fun deleteAllTransactions(): CommonResult<Unit, MposError>
    suspend fun deleteTransactions(offset: Int, limit: Int): CommonResult<Unit, MposError>
    suspend fun fetchTransactionsFiltered(offset: Int, limit: Int, showSystemTransactions: Boolean): CommonResult<List<Transaction>, MposError>
    suspend fun saveTransaction(transaction: Transaction): CommonResult<Unit, MposError>
    /**
     * Matching is non-strict unless strict is passed as true.
     */
    suspend fun findTransactionsByReference(reference: String, strict: Boolean = false): CommonResult<Transaction, MposError>
    suspend fun updateTransaction(transaction: Transaction): CommonResult<Unit, MposError>

}
