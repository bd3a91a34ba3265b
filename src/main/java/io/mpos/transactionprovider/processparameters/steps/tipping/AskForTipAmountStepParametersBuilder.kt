/*
 * A fluent builder for a step that asks for a tip amount. Its setters only store values. build()
 * checks that the max and suggested tips are each given either as an amount or as a percentage,
 * but not both. It then wraps each one as AmountOrPercentage and returns
 * TippingParameters.BasicTippingParameters.Normal inside TippingProcessStepParameters. Add-tip
 * confirmation defaults to on; everything else defaults to off or null.
 */
package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage

import java.math.BigDecimal

class AskForTipAmountStepParametersBuilder {

    var showAddTipConfirmationScreen = true
        private set
    var showTotalAmountConfirmationScreen = false
        private set
    var integerDigits: Int? = null
        private set
    var fractionDigits: Int? = null
        private set
    var maxTipAmount: BigDecimal? = null
        private set
    var maxTipPercentage: BigDecimal? = null
        private set
    var suggestedTipAmount: BigDecimal? = null
        private set
    var suggestedTipPercentage: BigDecimal? = null
        private set

    /**
     * This alias writes the same field as showAddTipConfirmationScreen, so whichever of the two is
     * called last wins.
     */
    fun showConfirmationScreen(showConfirmationScreen: Boolean): AskForTipAmountStepParametersBuilder {
        showAddTipConfirmationScreen = showConfirmationScreen
        return this
    }

    fun showAddTipConfirmationScreen(showAddTipConfirmationScreen: Boolean): AskForTipAmountStepParametersBuilder {
        this.showAddTipConfirmationScreen = showAddTipConfirmationScreen
        return this
    }

    fun showTotalAmountConfirmationScreen(showTotalAmountConfirmationScreen: Boolean): AskForTipAmountStepParametersBuilder {
        this.showTotalAmountConfirmationScreen = showTotalAmountConfirmationScreen
        return this
    }

    /**
     * Both digit counts are set together; if this is never called, both stay null and are passed
     * to Normal as null.
     */
    fun numberFormat(integerDigits: Int, fractionDigits: Int): AskForTipAmountStepParametersBuilder{
        this.integerDigits = integerDigits
        this.fractionDigits = fractionDigits
        return this
    }

    /**
     * The nullable setters let a caller clear a value, for example maxTipAmount(null) before
     * setting maxTipPercentage, which avoids the conflict check in build().
     */
    fun maxTipAmount(maxTipAmount: BigDecimal?): AskForTipAmountStepParametersBuilder {
        this.maxTipAmount = maxTipAmount
        return this
    }

    fun maxTipPercentage(maxTipPercentage: BigDecimal?): AskForTipAmountStepParametersBuilder {
        this.maxTipPercentage = maxTipPercentage
        return this
    }

    /**
     * This is an alias of suggestedTipAmount and writes the same field.
     */
    fun suggestedAmount(suggestedAmount: BigDecimal?): AskForTipAmountStepParametersBuilder {
        suggestedTipAmount = suggestedAmount
        return this
    }

    fun suggestedTipAmount(suggestedTipAmount: BigDecimal?): AskForTipAmountStepParametersBuilder {
        this.suggestedTipAmount = suggestedTipAmount
        return this
    }

    fun suggestedTipPercentage(suggestedPercentage: BigDecimal?): AskForTipAmountStepParametersBuilder {
        suggestedTipPercentage = suggestedPercentage
        return this
    }

    fun build(): TippingProcessStepParameters {

        // Conflicts are detected only here, at build time, and not when the values are set.
        if (maxTipAmount != null && maxTipPercentage != null) {
            throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "only one of the two should be used, but not both: maxTipAmount, maxTipPercentage")
        }
        if (suggestedTipAmount != null && suggestedTipPercentage != null) {
            throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "only one of the two should be used, but not both: suggestedTipAmount, suggestedTipPercentage")
        }

        // For example, with only maxTipPercentage(15) set, this yields Percentage(15); with
        // neither set it is null. The !! is needed because smart casts do not apply to mutable
        // properties.
        val maxTip: AmountOrPercentage? = when {
            maxTipAmount != null -> AmountOrPercentage.Amount(maxTipAmount!!)
            maxTipPercentage != null -> AmountOrPercentage.Percentage(maxTipPercentage!!)
            else -> null
        }

        val suggestedTip: AmountOrPercentage? = when {
            suggestedTipAmount != null -> AmountOrPercentage.Amount(suggestedTipAmount!!)
            suggestedTipPercentage != null -> AmountOrPercentage.Percentage(suggestedTipPercentage!!)
            else -> null
        }

        // The arguments are positional: max, suggested, the two confirmation flags, then the digit
        // counts.
        val tippingParameters = TippingParameters.BasicTippingParameters.Normal(
            maxTip,
            suggestedTip,
            showAddTipConfirmationScreen,
            showTotalAmountConfirmationScreen,
            integerDigits,
            fractionDigits)
        return TippingProcessStepParameters(tippingParameters)
    }

}
