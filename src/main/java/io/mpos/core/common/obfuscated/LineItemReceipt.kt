package io.mpos.core.common.obfuscated

import io.mpos.transactions.receipts.Receipt
import io.mpos.transactions.receipts.ReceiptLineItem
import io.mpos.transactions.receipts.ReceiptLineItemKey

/**
 * A receipt made of line items, one per key; lines can be added after it was built (e.g. the
 * duplicate label of a reprint).
 */
class LineItemReceipt(
    override val isTipIncluded: Boolean,
    override val isCashbackIncluded: Boolean,
    override val isSignatureLineRequired: Boolean,
    override val isTipLineRequired: Boolean,
    items: List<ReceiptLineItem> = emptyList(),
) : Receipt {

    private val lineItems = LinkedHashMap<ReceiptLineItemKey, ReceiptLineItem>()

    init {
        items.forEach(::addLineItem)
    }

    /**
     * A line with a key already present replaces the earlier one.
     */
    fun addLineItem(lineItem: ReceiptLineItem) {
        lineItems[lineItem.key] = lineItem
    }

    override fun getReceiptLineItem(key: ReceiptLineItemKey?): ReceiptLineItem? = lineItems[key]
}
