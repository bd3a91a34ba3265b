/*
 * Converts ReceiptLineItemKey values to and from their key strings: serialize returns the value's
 * key, and deserialize looks the string up in a lazily built key-to-value map.
 */
package io.mpos.shared.processors.payworks.services.response.dto.serialization

import io.mpos.transactions.receipts.ReceiptLineItemKey

internal object ReceiptLineItemKeySerializer :
    EnumStringSerializer<ReceiptLineItemKey>(ReceiptLineItemKey::class.java) {
    private val valuesMap: Map<String, ReceiptLineItemKey> by lazy {
        ReceiptLineItemKey.values().map { it.key to it }.toMap()
    }

    override val fallbackValue: ReceiptLineItemKey
        get() = ReceiptLineItemKey.UNKNOWN

    override fun serialize(enumValue: ReceiptLineItemKey?): String? = enumValue?.key

    /**
     * Null or unmatched strings give UNKNOWN instead of failing.
     */
    override fun deserialize(enumString: String?): ReceiptLineItemKey =
        valuesMap[enumString] ?: fallbackValue
}
