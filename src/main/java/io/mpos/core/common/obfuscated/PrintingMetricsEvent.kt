/*
 * Holds the outcome of one print attempt and renders it as a single bracketed line of text.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.AccessoryType

data class PrintingMetricsEvent(
    val transactionId: String?,
    val successful: Boolean,
    val receiptType: String,
    val accessoryType: AccessoryType,
    val printLayoutDescription: String,
) {
    /**
     * A null transactionId prints as "null", and printLayoutDescription is appended without a
     * label.
     */
    fun describe(): String {
        return "[TransactionId:${transactionId};PrintSuccessful:${successful};ReceiptType:${receiptType};AccessoryType:${accessoryType};${printLayoutDescription}]"
    }
}
