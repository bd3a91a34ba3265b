/*
 * Collects optional maximum-tip and suggested-tip values, in amount or percentage form, plus the
 * digit counts, through chained setters, and build() turns them into a Normal tipping
 * configuration. The setters only store values and return the builder. All checks run in build(),
 * which first rejects an amount and a percentage set together for the same limit. It then wraps
 * whichever one is set in AmountOrPercentage. Normal's init then runs verifyProperties on the
 * result.
 */
package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage

import java.math.BigDecimal

class CustomTipParametersBuilder {
    var suggestedTipAmount: BigDecimal? = null
        private set
    var suggestedTipPercentage: BigDecimal? = null
        private set
    var maxTipAmount: BigDecimal? = null
        private set

    var maxTipPercentage: BigDecimal? = null
        private set

    var integerDigits: Int? = null
        private set

    var fractionDigits: Int? = null
        private set

    fun maxTipAmount(maxTipAmount: BigDecimal?): CustomTipParametersBuilder {
        this.maxTipAmount = maxTipAmount
        return this
    }

    fun maxTipPercentage(maxTipPercentage: BigDecimal?): CustomTipParametersBuilder {
        this.maxTipPercentage = maxTipPercentage
        return this
    }

    /**
     * Both digit counts are stored unchecked; at build time, Normal's verification rejects
     * integerDigits of 0 or less and negative fractionDigits.
     */
    fun numberFormat(integerDigits: Int, fractionDigits: Int): CustomTipParametersBuilder {
        this.integerDigits = integerDigits
        this.fractionDigits = fractionDigits
        return this
    }

    /**
     * Writes the same field as suggestedTipAmount, so whichever of the two is called last wins.
     */
    fun suggestedAmount(suggestedAmount: BigDecimal?): CustomTipParametersBuilder {
        suggestedTipAmount = suggestedAmount
        return this
    }

    fun suggestedTipAmount(suggestedAmount: BigDecimal?): CustomTipParametersBuilder {
        suggestedTipAmount = suggestedAmount
        return this
    }

    fun suggestedTipPercentage(suggestedPercentage: BigDecimal?): CustomTipParametersBuilder {
        suggestedTipPercentage = suggestedPercentage
        return this
    }

    fun build(): TippingParameters.BasicTippingParameters.Normal {
        // Copied into a local so the smart cast to non-null works inside the branches below; a
        // mutable property cannot be smart-cast.
        val maxTipAmount = this.maxTipAmount
        // For example, maxTipAmount(10) followed by maxTipPercentage(15) throws PARAMETER_INVALID;
        // calling either setter with null clears it again.
        if (maxTipAmount != null && maxTipPercentage != null) {
            throw MposRuntimeException(
                ErrorType.PARAMETER_INVALID,
                "only one of the two should be used, but not both: maxTipAmount, maxTipPercentage"
            )
        }

        if (suggestedTipAmount != null && suggestedTipPercentage != null) {
            throw MposRuntimeException(
                ErrorType.PARAMETER_INVALID,
                "only one of the two should be used, but not both: suggestedTipAmount, suggestedTipPercentage"
            )
        }

        // Because of the check above, at most one branch finds a value; if neither is set, maxTip
        // stays null, meaning no limit is passed on.
        val maxTip: AmountOrPercentage?
        if (maxTipAmount != null) {
            maxTip = AmountOrPercentage.Amount(maxTipAmount)
        } else {
            val maxTipPercentage = this.maxTipPercentage
            maxTip = if (maxTipPercentage != null) {
                AmountOrPercentage.Percentage(
                    maxTipPercentage
                )
            } else null
        }

        val suggestedTipAmount = this.suggestedTipAmount
        val suggestedTip: AmountOrPercentage?
        if (suggestedTipAmount != null) {
            suggestedTip = AmountOrPercentage.Amount(suggestedTipAmount)
        } else {
            val suggestedTipPercentage = this.suggestedTipPercentage
            suggestedTip = if (suggestedTipPercentage != null) {
                AmountOrPercentage.Percentage(
                    suggestedTipPercentage
                )
            } else null
        }

        // The digit counts stay null unless numberFormat was called, and both confirmation flags
        // take Normal's default of false.
        return TippingParameters.BasicTippingParameters.Normal(
            maxTip,
            suggestedTip,
            integerDigits = integerDigits,
            fractionDigits = fractionDigits
        )
    }
}
