package com.fenvevo.txresult.api.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Identifies the transaction and its receipts for printing.
 */
@Parcelize
data class TransactionMetaData(
    val transactionCode: String?,
    val transactionId: String?,
    val transactionReceiptUrls: Map<String, String> = emptyMap(),
) : Parcelable
