package io.mpos.core.common.obfuscated

import io.mpos.transactions.receipts.Receipt

interface ReceiptStore {
    suspend fun awaitReady()
    /**
     * A null return means no receipt is held for this transaction id.
     */
    suspend fun findReceipt(transactionId: String): Receipt?
    suspend fun saveReceipt(transactionId: String)
    suspend fun deleteReceipt(transactionId: String)
}
