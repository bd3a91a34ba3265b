/*
 * Lets Kotlin callers write receipt[key], which returns getReceiptLineItem's result, null
 * included.
 */
@file:JvmName("SimpleReceiptKt")

package io.mpos.transactions.receipts

import java.util.Objects

operator fun SimpleReceipt.get(key: ReceiptLineItemKey): ReceiptLineItem? {
    return getReceiptLineItem(key).also {
        if (it == null) {
            Objects.toString(key)
        }
    }
}
