/*
 * Looks up a transaction by identifier through the provider's listener API and picks its customer
 * or merchant receipt. It optionally marks the receipt as a duplicate, then caches both the
 * receipt and a BackendReceiptLayout built from it under processId. saveReceipt suspends until the
 * matching lookup answers. The listener filters results by identifier, removes itself once its own
 * answer arrives and then resumes, wrapping failures in PrintingFeature.PrintingException.
 */
package io.mpos.core.common.obfuscated

import io.mpos.cache.MemoryCache
import io.mpos.errors.MposError
import io.mpos.provider.listener.TransactionLookupWithTransactionIdentifierListener
import io.mpos.shared.provider.AbstractProvider
import io.mpos.transactions.Transaction
import io.mpos.transactions.receipts.BackendReceiptLayout
import io.mpos.transactions.receipts.PrintLayout
import io.mpos.transactions.receipts.Receipt
import io.mpos.transactions.receipts.ReceiptLineItemKey
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class TransactionReceiptGateway(
    private val provider: AbstractProvider,
    private val receiptLayoutMemCache: MemoryCache<String, PrintLayout>,
    private val receiptMemCache: MemoryCache<String, Receipt>,
) : ReceiptSaver {

    override suspend fun saveReceipt(identifier: String, receiptType: ReceiptType, processId: String, duplicate: Boolean) {
        suspendCoroutine<Unit> { continuation ->

            provider.addTransactionLookupWithTransactionIdentifierListener(
                ReceiptLookupListener(
                    continuation,
                    receiptType,
                    processId,
                    duplicate,
                    identifier
                )
            )
            // The listener is added before the lookup starts, so an answer delivered during this
            // call still finds it.
            provider.lookupTransactionWithTransactionIdentifier(identifier)
        }
    }

    /**
     * Adds the DUPLICATE line item only when duplicate is set, the receipt is a LineItemReceipt,
     * and no such item exists yet. Calling it twice on the same receipt therefore leaves a single
     * label.
     */
    private fun applyDuplicateLabel(receipt: Receipt, duplicate: Boolean) {
        if (duplicate && receipt is LineItemReceipt) {
            val duplicateKey = ReceiptLineItemKey.DUPLICATE
            if (receipt.getReceiptLineItem(duplicateKey) == null) {
                ReceiptLabelFormatter(provider.locale, provider.receiptLocalization).formatLabel(
                    duplicateKey,
                    duplicateKey.name
                ).also {
                    receipt.addLineItem(it)
                }
            }
        }
    }

    /**
     * lookupIdentifier defaults to null, which accepts any identifier; saveReceipt always passes
     * one.
     */
    inner class ReceiptLookupListener(
        private val continuation: Continuation<Unit>,
        private val receiptType: ReceiptType,
        private val processId: String,
        private val duplicate: Boolean,
        private val lookupIdentifier: String? = null
    ) : TransactionLookupWithTransactionIdentifierListener {

        override fun onTransactionLookupWithTransactionIdentifierFailure(
            identifier: String?,
            error: MposError
        ) {
            // A failure for another identifier, or with a null identifier, is ignored and keeps
            // the listener registered.
            if (lookupIdentifier != null && identifier != lookupIdentifier) return
            provider.removeTransactionLookupWithTransactionIdentifierListener(this)
            continuation.resumeWithException(PrintingFeature.PrintingException(error))
        }

        override fun onTransactionLookupWithTransactionIdentifierSuccess(
            identifier: String,
            transaction: Transaction
        ) {
            // Results for other lookups on the shared provider are skipped.
            if (lookupIdentifier != null && identifier != lookupIdentifier) return
            provider.removeTransactionLookupWithTransactionIdentifierListener(this)
            // As a when expression without else, this must cover every ReceiptType value.
            val receipt = when (receiptType) {
                ReceiptType.CUSTOMER -> transaction.customerReceipt
                ReceiptType.MERCHANT -> transaction.merchantReceipt
            }
            applyDuplicateLabel(receipt, duplicate)
            // Cached after applyDuplicateLabel, so the receipt stored here and the one the layout
            // is built from already carry the label. Both entries are keyed by processId, not by
            // the transaction identifier.
            receiptMemCache.put(processId, receipt)
            receiptLayoutMemCache.put(processId, BackendReceiptLayout(receipt))
            continuation.resume(Unit)
        }
    }

}
