package com.fenvevo.txresult.api.model

import android.os.Parcelable
import java.math.BigDecimal
import kotlinx.parcelize.Parcelize

/**
 * What the success screen shows: the amount in its currency (ISO code), optional details and the
 * transaction to print a receipt for.
 */
@Parcelize
data class TransactionSuccessScreenData(
    val totalAmount: BigDecimal,
    val currency: String,
    val additionalTransactionDetails: AdditionalTransactionDetails?,
    val transactionMetaData: TransactionMetaData,
) : Parcelable
