/*
 * A receipt line made of a key, a label and a value that is never null.
 */
package io.mpos.transactions.receipts

import io.mpos.logger.logWarn

class ReceiptLineItem(val key: ReceiptLineItemKey = ReceiptLineItemKey.UNKNOWN, val label: String = "", value: String?) {

    /**
     * A null value is logged and replaced by "<key>:null".
     */
    val value: String = value ?: run {
        logWarn(TAG, "null passed as value to ReceiptLineItem $key")
        "$key:null"
    }

    companion object {
        const val TAG = "ReceiptLineItem"
         val nullReceiptLineItem = ReceiptLineItem(value = "")
    }

}
