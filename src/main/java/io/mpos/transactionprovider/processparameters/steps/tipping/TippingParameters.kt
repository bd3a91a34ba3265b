package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage

import java.math.BigDecimal

/**
 * Null passes, and so does zero. Only values below zero are rejected.
 */
private fun requireGreaterEqualsZero(
    amountOrPercentage: AmountOrPercentage?,
    name: String
) {
    if (amountOrPercentage is AmountOrPercentage.Amount) {
        if (amountOrPercentage.amount < BigDecimal.ZERO) {
            throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "$name should not be negative")
        }
    } else if (amountOrPercentage is AmountOrPercentage.Percentage) {
        if (amountOrPercentage.percentage < BigDecimal.ZERO) {
            throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "$name should not be negative")
        }
    }
}

/**
 * A null digit count means it is unset and passes. When set, integerDigits must be at least 1 and
 * fractionDigits at least 0.
 */
internal fun TippingParameters.BasicTippingParameters.verifyProperties() {
    requireGreaterEqualsZero(this.maxTip, "maxTip")
    requireGreaterEqualsZero(this.suggestedTip, "suggestedTipAmount")

    val integerDigits = this.integerDigits
    if (integerDigits != null && integerDigits <= 0) {
        throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "integerDigits should be greater than zero")
    }
    val fractionDigits = this.fractionDigits
    if (fractionDigits != null && fractionDigits < 0) {
        throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "fractionDigits should not be negative")
    }
}
