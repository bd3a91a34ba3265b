/*
 * Extra lines for the success screen: a sealed interface with a cash variant (cash paid and cash
 * back) and a tip variant. Both variants are Parcelable.
 */
package com.fenvevo.txresult.api.model

import android.os.Parcelable
import java.math.BigDecimal
import kotlinx.parcelize.Parcelize

/**
 * Details shown under the amount on the success screen.
 */
sealed interface AdditionalTransactionDetails : Parcelable

@Parcelize
data class CashAdditionalTransactionDetails(
    val cashPaid: BigDecimal,
    val cashBack: BigDecimal,
) : AdditionalTransactionDetails

@Parcelize
data class TipAdditionalTransactionDetails(
    val tipAmount: BigDecimal,
) : AdditionalTransactionDetails
