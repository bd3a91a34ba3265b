/*
 * Carries a transaction receipt decoded with kotlinx.serialization. Single labelled entries such
 * as amounts, date, time, status and currency-conversion details are each one
 * BackendReceiptLineItemDTO, while grouped sections like merchant, payment and clearing details
 * are lists of them, and lines holds plain strings. All properties are mutable, so the object can
 * be filled in or changed after decoding.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.SerialName

/**
 * Every property has a default, so keys missing from the payload decode to null or false instead
 * of failing. The three flags read JSON keys without the is prefix, because SerialName overrides
 * the Kotlin property name.
 */
@kotlinx.serialization.Serializable
data class BackendTransactionReceiptDTO(
        var receiptType: BackendReceiptLineItemDTO? = null,

        var transactionType: BackendReceiptLineItemDTO? = null,

        var identifier: BackendReceiptLineItemDTO? = null,

        var amountAndCurrency: BackendReceiptLineItemDTO? = null,

        var date: BackendReceiptLineItemDTO? = null,

        var time: BackendReceiptLineItemDTO? = null,

        var statusText: BackendReceiptLineItemDTO? = null,

        var subject: BackendReceiptLineItemDTO? = null,

        var includedTipAmountAndCurrency: BackendReceiptLineItemDTO? = null,

        var purchaseAmountAndCurrency: BackendReceiptLineItemDTO? = null,

        var cashbackAmountAndCurrency: BackendReceiptLineItemDTO? = null,

        var totalAmountAndCurrency: BackendReceiptLineItemDTO? = null,

        var dccConvertedAmountAndCurrency: BackendReceiptLineItemDTO? = null,

        var dccConversionRate: BackendReceiptLineItemDTO? = null,

        var dccDisclaimer: BackendReceiptLineItemDTO? = null,

        var dccMarkup: BackendReceiptLineItemDTO? = null,

        var merchantDetails: List<BackendReceiptLineItemDTO>? = null,

        var paymentDetails: List<BackendReceiptLineItemDTO>? = null,

        var clearingDetails: List<BackendReceiptLineItemDTO>? = null,

        var receiptFooters: List<BackendReceiptLineItemDTO>? = null,

        var lines: List<String>? = null,

        @SerialName("signatureLineRequired")
        var isSignatureLineRequired: Boolean = false,

        @SerialName("tipLineRequired")
        var isTipLineRequired: Boolean = false,

        @SerialName("tipIncluded")
        var isTipIncluded: Boolean = false
)
