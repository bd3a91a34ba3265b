/*
 * A fluent builder for a step that asks for the total amount, including tip. It keeps the same
 * fields, aliases and exclusivity checks as the tip-amount builder, but it produces
 * TippingParameters.BasicTippingParameters.Total. Total also carries
 * zeroAmountDefaultsToTransactionAmount, which is off by default. Setters only store values; all
 * validation and wrapping into AmountOrPercentage happen in build().
 */
package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage

import java.math.BigDecimal

class AskForTotalAmountStepParametersBuilder {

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
     * This is passed to Total between the confirmation flags and the digit counts.
     */
    var zeroAmountDefaultsToTransactionAmount: Boolean = false
        private set

    /**
     * This alias writes the same field as showAddTipConfirmationScreen, so the last call to either
     * one decides the value.
     */
    fun showConfirmationScreen(showConfirmationScreen: Boolean): AskForTotalAmountStepParametersBuilder {
        showAddTipConfirmationScreen = showConfirmationScreen
        return this
    }

    fun showAddTipConfirmationScreen(showAddTipConfirmationScreen: Boolean): AskForTotalAmountStepParametersBuilder {
        this.showAddTipConfirmationScreen = showAddTipConfirmationScreen
        return this
    }

    fun showTotalAmountConfirmationScreen(showTotalAmountConfirmationScreen: Boolean): AskForTotalAmountStepParametersBuilder {
        this.showTotalAmountConfirmationScreen = showTotalAmountConfirmationScreen
        return this
    }

    /**
     * If this is never called, both digit counts reach Total as null.
     */
    fun numberFormat(integerDigits: Int, fractionDigits: Int): AskForTotalAmountStepParametersBuilder{
        this.integerDigits = integerDigits
        this.fractionDigits = fractionDigits
        return this
    }

    /**
     * The nullable setters allow a value to be cleared, so switching from an amount to a
     * percentage needs the amount set back to null first.
     */
    fun maxTipAmount(maxTipAmount: BigDecimal?): AskForTotalAmountStepParametersBuilder {
        this.maxTipAmount = maxTipAmount
        return this
    }

    fun maxTipPercentage(maxTipPercentage: BigDecimal?): AskForTotalAmountStepParametersBuilder {
        this.maxTipPercentage = maxTipPercentage
        return this
    }

    /**
     * This is an alias of suggestedTipAmount and writes the same field.
     */
    fun suggestedAmount(suggestedAmount: BigDecimal?): AskForTotalAmountStepParametersBuilder {
        suggestedTipAmount = suggestedAmount
        return this
    }

    fun suggestedTipAmount(suggestedTipAmount: BigDecimal?): AskForTotalAmountStepParametersBuilder {
        this.suggestedTipAmount = suggestedTipAmount
        return this
    }

    fun suggestedTipPercentage(suggestedPercentage: BigDecimal?): AskForTotalAmountStepParametersBuilder {
        suggestedTipPercentage = suggestedPercentage
        return this
    }

    fun zeroAmountDefaultsToTransactionAmount(zeroAmountDefaultsToTransactionAmount: Boolean): AskForTotalAmountStepParametersBuilder{
        this.zeroAmountDefaultsToTransactionAmount = zeroAmountDefaultsToTransactionAmount
        return this
    }

    fun build(): TippingProcessStepParameters {
        // Setting both forms of the max or the suggested tip throws PARAMETER_INVALID here rather
        // than when the values are set.
        if (maxTipAmount != null && maxTipPercentage != null) {
            throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "only one of the two should be used, but not both: maxTipAmount, maxTipPercentage")
        }
        if (suggestedTipAmount != null && suggestedTipPercentage != null) {
            throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "only one of the two should be used, but not both: suggestedTipAmount, suggestedTipPercentage")
        }

        // With maxTipAmount(5) only, this yields Amount(5); when neither is set it is null. The !!
        // is needed because smart casts do not apply to mutable properties.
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

        // The arguments are positional: max, suggested, the add-tip and total confirmation flags,
        // the zero-amount flag, then the integer and fraction digits.
        val tippingParameters = TippingParameters.BasicTippingParameters.Total(
            maxTip,
            suggestedTip,
            showAddTipConfirmationScreen,
            showTotalAmountConfirmationScreen,
            zeroAmountDefaultsToTransactionAmount,
            integerDigits,
            fractionDigits)
        return TippingProcessStepParameters(tippingParameters)
    }

}
