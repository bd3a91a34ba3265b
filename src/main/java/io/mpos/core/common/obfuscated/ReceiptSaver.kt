/*
 * Stores a receipt for a transaction, receipt type, process and duplicate flag.
 */
package io.mpos.core.common.obfuscated

interface ReceiptSaver {
    suspend fun saveReceipt(transactionId: String, receiptType: ReceiptType, processId: String, isDuplicate: Boolean)
}
