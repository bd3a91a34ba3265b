/*
 * Receipt flags for tip, cashback and required lines, plus line item lookup by key.
 */
package io.mpos.transactions.receipts

interface SimpleReceipt {

    val isTipIncluded: Boolean

    val isCashbackIncluded: Boolean

    val isSignatureLineRequired: Boolean

    val isTipLineRequired: Boolean

    fun getReceiptLineItem(key: ReceiptLineItemKey?): ReceiptLineItem?

}
