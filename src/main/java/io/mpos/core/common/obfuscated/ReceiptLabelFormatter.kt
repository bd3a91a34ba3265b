package io.mpos.core.common.obfuscated

import io.mpos.shared.receipt.ReceiptLocalization
import io.mpos.transactions.receipts.ReceiptLineItem
import io.mpos.transactions.receipts.ReceiptLineItemKey
import java.util.Locale

/**
 * Builds receipt lines whose label and value texts come from the receipt localization of the
 * provider's locale.
 */
class ReceiptLabelFormatter(
    private val locale: Locale,
    private val receiptLocalization: ReceiptLocalization,
) {

    /**
     * The label is the localized label of the key (empty when there is none); the value is the
     * localized text given for this value under the key, else the value itself.
     */
    fun formatLabel(key: ReceiptLineItemKey, value: String): ReceiptLineItem {
        val label = receiptLocalization.labels[key.key] ?: ""
        val localizedValue = receiptLocalization.values[key.key]?.get(value) ?: value
        return ReceiptLineItem(key, label, localizedValue)
    }
}
