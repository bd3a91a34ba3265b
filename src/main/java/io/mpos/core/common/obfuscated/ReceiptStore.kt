/*
 * Suspending receipt operations keyed by transaction id, with a wait for readiness.
 */
package io.mpos.core.common.obfuscated

interface ReceiptStore {
    suspend fun awaitReady()
    suspend fun findReceipt(transactionId: String)
    suspend fun saveReceipt(transactionId: String)
    suspend fun deleteReceipt(transactionId: String)
}
