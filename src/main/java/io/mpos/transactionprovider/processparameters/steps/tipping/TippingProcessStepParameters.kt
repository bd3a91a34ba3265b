/*
 * Wraps one TippingParameters and reads its settings as flat nullable or boolean properties, each
 * worked out on every read by checking the sealed subtype. Settings that a subtype does not carry
 * read as null or false. The digit counts, suggested tip and confirmation flags come only from
 * BasicTippingParameters. The maximum tip is also taken from the customParameters of
 * PercentageChoice. tipType maps each subtype to one TipType, while type is TIPPING in every case.
 */
package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage
import io.mpos.transactionprovider.processparameters.steps.ProcessStepParameters
import io.mpos.transactionprovider.processparameters.steps.ProcessStepParametersType

import java.math.BigDecimal

class TippingProcessStepParameters(val parameters: TippingParameters) :
    ProcessStepParameters {

    /**
     * PercentageChoice gives null here because only BasicTippingParameters is cast; its
     * customParameters digits are not read.
     */
    val fractionDigits get(): Int? {
        return (parameters as? TippingParameters.BasicTippingParameters)?.fractionDigits
    }

    val integerDigits get(): Int? {
        return (parameters as? TippingParameters.BasicTippingParameters)?.integerDigits
    }

    /**
     * A maximum given as a percentage yields null here and a value in maxTipPercentage, so at most
     * one of the two is non-null.
     */
    val maxTipAmount
        get(): BigDecimal? {
            // Used as an expression over a sealed class, this when must be exhaustive, so a new
            // TippingParameters subtype will not compile until it gets a branch here.
            return (when (parameters) {
                is TippingParameters.BasicTippingParameters -> {
                    parameters.maxTip as? AmountOrPercentage.Amount
                }
                is TippingParameters.Percentage -> {
                    null
                }
                is TippingParameters.PercentageChoice -> {
                    parameters.customParameters.maxTip as? AmountOrPercentage.Amount
                }
                is TippingParameters.Fixed -> {
                    null
                }
            })?.amount
        }

    val maxTipPercentage
        get(): BigDecimal? {
            return (when (parameters) {
                is TippingParameters.BasicTippingParameters -> {
                    parameters.maxTip as? AmountOrPercentage.Percentage
                }
                is TippingParameters.Percentage -> {
                    null
                }
                is TippingParameters.PercentageChoice -> {
                    parameters.customParameters.maxTip as? AmountOrPercentage.Percentage
                }
                is TippingParameters.Fixed -> {
                    null
                }
            })?.percentage
        }

    /**
     * Reads only Normal and Total; for PercentageChoice, the suggestion inside customParameters is
     * not read and this returns null.
     */
    val suggestedAmount
        get(): BigDecimal? {
            return ((parameters as? TippingParameters.BasicTippingParameters)?.suggestedTip as? AmountOrPercentage.Amount)?.amount
        }

    val suggestedTipPercentage
        get(): BigDecimal? {
            return ((parameters as? TippingParameters.BasicTippingParameters)?.suggestedTip as? AmountOrPercentage.Percentage)?.percentage
        }

    override val type: ProcessStepParametersType
        get() {
            return ProcessStepParametersType.TIPPING
        }

    val tipType: TipType
        get() {
            return when (parameters) {
                is TippingParameters.BasicTippingParameters.Normal -> {
                    TipType.NORMAL
                }
                is TippingParameters.BasicTippingParameters.Total -> {
                    TipType.TOTAL
                }
                is TippingParameters.Percentage -> {
                    TipType.PERCENTAGE
                }
                is TippingParameters.PercentageChoice -> {
                    TipType.PERCENTAGE_CHOICE
                }
                is TippingParameters.Fixed -> {
                    TipType.FIXED_PERCENTAGE
                }
            }
        }

    /**
     * Enum constants are singletons, so the identity check behaves like equality.
     */
    val isAskForTotalAmount get() = tipType === TipType.TOTAL

    val isShowAddTipConfirmationScreen
        get(): Boolean {
            return (parameters as? TippingParameters.BasicTippingParameters)?.isShowAddTipConfirmationScreen
                ?: false
        }

    /**
     * Another name for isShowAddTipConfirmationScreen.
     */
    val isShowConfirmationScreen get() = isShowAddTipConfirmationScreen

    /**
     * Percentage, PercentageChoice and Fixed also declare this flag, but only
     * BasicTippingParameters is cast, so those three always give false here.
     */
    val isShowTotalAmountConfirmationScreen
        get(): Boolean {
            return (parameters as? TippingParameters.BasicTippingParameters)?.isShowTotalAmountConfirmationScreen
                ?: false
        }

    /**
     * Only Total carries this flag; every other subtype reads false.
     */
    val isZeroAmountDefaultsToTransactionAmount
        get(): Boolean {
            return (parameters as? TippingParameters.BasicTippingParameters.Total)?.isZeroAmountDefaultsToTransactionAmount
                ?: false
        }

    /**
     * Each method returns a new builder instance on every call and keeps no state of its own.
     */
    class Builder {
        fun askForFixedPercentageAmount() = AskForFixedPercentageStepParametersBuilder()

        fun askForPercentageAmount() = AskForPercentageAmountStepParametersBuilder()

        fun askForPercentageChoice() = AskForTipPercentageChoiceStepParametersBuilder()

        fun askForTipAmount() = AskForTipAmountStepParametersBuilder()

        fun askForTotalAmount() = AskForTotalAmountStepParametersBuilder()
    }
}
