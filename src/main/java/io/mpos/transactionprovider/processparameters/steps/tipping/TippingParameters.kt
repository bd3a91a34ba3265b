package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.errors.ErrorType
import io.mpos.errors.MposRuntimeException
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.AmountOrPercentage
import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingUtils
import io.mpos.transactions.Currency
import java.io.Serializable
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

/**
 * Subtypes of this class are used to specify how the user should be able to choose the tipping amount.
 * This is a sealed class and can only be one of the implemented subclasses.
 */
sealed class TippingParameters : Serializable {

    /**
     * In Fixed this is a body property rather than a constructor parameter. It is therefore always
     * false and is left out of that class's equals, hashCode and copy.
     */
    abstract val isShowTotalAmountConfirmationScreen: Boolean

    /**
     * Subtypes of this class are used to specify how the user should be able to enter a custom tipping amount.
     * This is a sealed class and can only be one of the implemented subclasses.
     */
    sealed class BasicTippingParameters : TippingParameters(){

        /**
         * Either an Amount or a Percentage. PercentageChoice checks its choices only against the
         * Percentage form.
         */
        abstract val maxTip: AmountOrPercentage?

        abstract val suggestedTip: AmountOrPercentage?

        abstract val isShowAddTipConfirmationScreen: Boolean

        abstract val integerDigits: Int?

        abstract val fractionDigits: Int?

        // ------------- PUBLIC - API ------------- //

        /**
         * [Normal] is the basic configuration for customers to enter their custom tipping amount.
         *
         * The parameter [maxTip] can be used to set the maximum value that a user can enter, either
         * as an [AmountOrPercentage.Amount] or as an [AmountOrPercentage.Percentage].
         * The parameter [suggestedTip] can be used to suggest a tipping value.
         * [isShowAddTipConfirmationScreen] asks the customer to confirm the chosen tip.
         * [integerDigits] and [fractionDigits] specify how many digits the tipping amount can have.
         *
         * The properties are verified on creation.
         */
        data class Normal(
            override val maxTip: AmountOrPercentage? = null,
            override val suggestedTip: AmountOrPercentage? = null,
            override val isShowAddTipConfirmationScreen: Boolean = false,
            override val isShowTotalAmountConfirmationScreen: Boolean = false,
            override val integerDigits: Int? = null,
            override val fractionDigits: Int? = null
        ) : BasicTippingParameters() {

            // This runs on every construction, including copy(), so no Normal instance skips
            // verifyProperties.
            init {
                verifyProperties()
            }
        }

        /**
         * [Total] is similar to the [Normal] tipping configuration, where the customer can tip any custom value to a transaction.
         * When [isZeroAmountDefaultsToTransactionAmount] is set to true, the default customer entry value
         * will be the transaction amount; by default it is false.
         *
         * The properties are verified on creation.
         */
        data class Total(
            override val maxTip: AmountOrPercentage? = null,
            override val suggestedTip: AmountOrPercentage? = null,
            override val isShowAddTipConfirmationScreen: Boolean = false,
            override val isShowTotalAmountConfirmationScreen: Boolean = false,
            val isZeroAmountDefaultsToTransactionAmount: Boolean = false,
            override val integerDigits: Int? = null,
            override val fractionDigits: Int? = null
        ) : BasicTippingParameters() {

            /**
             * As in Normal, copy() also passes through this check.
             */
            init {
                verifyProperties()
            }
        }
    }

    /**
     * [Percentage] tipping configuration: the user can set a custom tip percentage, within the
     * limits of a valid [minPercentage] and [maxPercentage].
     *
     * Note: invalid combinations of min. and max. [BigDecimal] values will throw an
     * [MposRuntimeException] of type [ErrorType.PARAMETER_INVALID].
     * This will happen when one of two cases occurs:
     * 1. Any of the [minPercentage] or [maxPercentage] values are negative.
     * 2. [minPercentage] is greater or equal than [maxPercentage]
     */
    data class Percentage(
        val minPercentage: BigDecimal,
        val maxPercentage: BigDecimal,
        override val isShowTotalAmountConfirmationScreen: Boolean = false
    ) : TippingParameters() {

        /**
         * copy() on a data class goes through the constructor, so copied instances are checked
         * again.
         */
        init {

            // Zero is accepted as a bound; only values below zero are rejected.
            if (minPercentage < BigDecimal.ZERO) {
                throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "minPercentage should not be negative")
            }

            if (maxPercentage < BigDecimal.ZERO) {
                throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "maxPercentage should not be negative")
            }

            // Equal bounds are rejected, so the allowed range always has some width. BigDecimal
            // comparison ignores scale, so min 5.0 with max 5 also throws.
            if (minPercentage >= maxPercentage) {
                throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "minPercentage should be less that maxPercentage")
            }
        }
    }

    /**
     * [Fixed] tipping configuration: the tip is one fixed percentage.
     *
     * Note: a negative [fixedPercentage] will throw an
     * [MposRuntimeException] of type [ErrorType.PARAMETER_INVALID].
     *
     * Functions [getTipAmount] and [getTotalAmount] calculate the tip and the total for a given amount.
     */
    data class Fixed(
        val fixedPercentage: BigDecimal
    ) : TippingParameters() {

        // ------------- OVERRIDDEN ATTRIBUTES - TIPPING PARAMETER ------------- //

        override val isShowTotalAmountConfirmationScreen: Boolean = false

        // ------------- INIT ------------- //

        init {

            // Zero is accepted; only negative percentages are rejected.
            if (fixedPercentage < BigDecimal.ZERO) {
                throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "fixedPercentage should not be negative")
            }
        }

        // ------------- PUBLIC - TIPPING AMOUNTS BASED ON PREVIOUSLY DEFINED PERCENTAGE ------------- //

        fun getTipAmount(originalAmount: BigDecimal, currency: Currency) =
                TippingUtils.tipAmountForPercentage(originalAmount, fixedPercentage, currency)

        /**
         * The total is the original amount plus the tip from getTipAmount for the same currency,
         * so both results come from the same calculation.
         */
        fun getTotalAmount(originalAmount: BigDecimal, currency: Currency) =
                originalAmount.add(getTipAmount(originalAmount, currency))
    }

    /**
     * [PercentageChoice] tipping configuration: the user can choose between three predefined
     * tipping percentages, or use [customTippingParameters] to use the [Normal]
     * tipping logic.
     *
     * Note: invalid combinations of percentage values and (custom) maxTip percentage will throw an
     * [MposRuntimeException] of type [ErrorType.PARAMETER_INVALID].
     * This will happen when one of two cases occurs:
     * 1. Any of the [percentage1], [percentage2] or [percentage3] values are negative.
     * 2. All of [percentage1], [percentage2] and [percentage3] are higher than the custom maxTip percentage.
     */
    data class PercentageChoice(
        val percentage1: BigDecimal,
        val percentage2: BigDecimal,
        val percentage3: BigDecimal,
        private val customTippingParameters: TippingParameters.BasicTippingParameters.Normal = TippingParameters.BasicTippingParameters.Normal(),
        override val isShowTotalAmountConfirmationScreen: Boolean = false
    ) : TippingParameters() {

        /**
         * The [customTippingParameters] with [isShowTotalAmountConfirmationScreen] taken from this configuration.
         */
        val customParameters: BasicTippingParameters.Normal = customTippingParameters.copy(
            isShowTotalAmountConfirmationScreen = isShowTotalAmountConfirmationScreen)

        // ------------- INIT ------------- //

        /**
         * Validate that all percentage values are not negative and at least one of them does not exceed
         * the custom maxTip percentage.
         */
        init {
            val zero = BigDecimal.ZERO
                // The checks run in this order, so the first negative value found decides which
                // message is thrown.
                if (percentage1 < zero) {
                    throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "percentage1 should not be negative")
                }

                if (percentage2 < zero) {
                    throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "percentage2 should not be negative")
                }

                if (percentage3 < zero) {
                    throw MposRuntimeException(ErrorType.PARAMETER_INVALID, "percentage3 should not be negative")
                }

            // customParameters is declared above this init block and is therefore already
            // initialized here, because property initializers and init blocks run in declaration
            // order. Only a Percentage maxTip is compared; an Amount or null maxTip skips this
            // check.
            customParameters.maxTip.run {
                if(customParameters.maxTip is AmountOrPercentage.Percentage) {
                    // The strict comparison means a percentage equal to maxTip passes, and the
                    // configuration is rejected only if all three exceed it. For example, maxTip
                    // 15 with choices 10, 20 and 25 is accepted.
                    if (percentage1 > (customParameters.maxTip as AmountOrPercentage.Percentage).percentage
                        && percentage2 > (customParameters.maxTip as AmountOrPercentage.Percentage).percentage
                        && percentage3 > (customParameters.maxTip as AmountOrPercentage.Percentage).percentage) {
                        throw MposRuntimeException(
                            ErrorType.PARAMETER_INVALID,
                            "percentage1, percentage2 and percentage3 must not exceed custom maxTipPercentage"
                        )
                    }
                }
            }
            // This validates the copy that carries this configuration's
            // isShowTotalAmountConfirmationScreen flag.
            customParameters.verifyProperties()
        }
    }
}
