/*
 * Extension helpers that turn the suggestedTip and maxTip of basic tipping parameters into
 * concrete amounts, plus BigDecimal scale helpers. The JvmName keeps the Java-facing class name
 * TippingUtilsKt.
 */
@file:JvmName("TippingUtilsKt")

package io.mpos.shared.transactionprovider.processparameters.steps.tipping

import io.mpos.shared.transactions.TransactionAmount
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import java.math.BigDecimal
import java.math.RoundingMode

fun TippingParameters.BasicTippingParameters.getDefaultInputAmount(transactionAmount: TransactionAmount): BigDecimal? {
    // For Normal the default input is the suggested tip alone; for Total it is the tip plus the
    // transaction amount, e.g. a suggested 2.00 on 10.00 gives 12.00. With no suggestedTip the
    // result is null.
    val amount: BigDecimal? = when(this) {
        is TippingParameters.BasicTippingParameters.Normal -> this.suggestedTip?.getAmount(transactionAmount)
        is TippingParameters.BasicTippingParameters.Total -> this.suggestedTip?.getAmount(transactionAmount)?.add(transactionAmount.amount)
    }
    return amount?.limitScale(this.fractionDigits)
}

fun TippingParameters.BasicTippingParameters.getMaxTipAmount(transactionAmount: TransactionAmount): BigDecimal? {
    return this.maxTip?.getAmount(transactionAmount)
}

fun TippingParameters.BasicTippingParameters.getMaxTipAmountForDisplay(transactionAmount: TransactionAmount): BigDecimal? {
    return this.getMaxTipAmount(transactionAmount)?.limitScale(this.fractionDigits)
}

/**
 * Counts decimal places after dropping trailing zeros, e.g. 1.500 gives 1, while 100 strips to
 * 1E+2 and gives -2.
 */
internal val BigDecimal.fractionDigits: Int
    get() {
        return stripTrailingZeros().scale()
    }

/**
 * Only ever lowers the scale, truncating: limitScale(2) turns 1.239 into 1.23 and leaves 1.5 as
 * is. A null scale returns the value untouched.
 */
internal fun BigDecimal.limitScale(scale: Int?): BigDecimal {
    var result = this
    if(scale != null && result.scale() > scale) {
        result = result.setScale(scale, RoundingMode.DOWN)
    }
    return result
}
