/*
 * Builds a tipping step that offers three tip percentages, 10, 15 and 20 by default, plus custom
 * tip parameters. If no custom parameters are supplied, build() uses a default Normal. The result
 * is TippingParameters.PercentageChoice inside TippingProcessStepParameters.
 */
package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.utils.trimTailingZeros

import java.math.BigDecimal

class AskForTipPercentageChoiceStepParametersBuilder {

    var percentage1 = BigDecimal(10)
        private set
    var percentage2 = BigDecimal(15)
        private set
    var percentage3 = BigDecimal(20)
        private set
    var showTotalAmountConfirmationScreen = false
        private set
    var customTippingParameters: TippingParameters.BasicTippingParameters.Normal? = null
        private set

    /**
     * Each option is passed through trimTailingZeros; the default values are not.
     */
    fun percentages(option1: BigDecimal, option2: BigDecimal, option3: BigDecimal): AskForTipPercentageChoiceStepParametersBuilder {
        percentage1 = trimTailingZeros(option1)
        percentage2 = trimTailingZeros(option2)
        percentage3 = trimTailingZeros(option3)
        return this
    }

    /**
     * The given builder is built right away, so changes made to it afterwards are not picked up.
     * This call can also throw the conflict exception that the other builder's build() raises.
     */
    fun custom(builder: CustomTipParametersBuilder): AskForTipPercentageChoiceStepParametersBuilder {
        this.customTippingParameters = builder.build()
        return this
    }

    /**
     * Both custom overloads overwrite the same field; the last call wins.
     */
    fun custom(parameters: TippingParameters.BasicTippingParameters.Normal): AskForTipPercentageChoiceStepParametersBuilder {
        this.customTippingParameters = parameters
        return this
    }

    fun showTotalAmountConfirmationScreen(showTotalAmountConfirmationScreen: Boolean): AskForTipPercentageChoiceStepParametersBuilder {
        this.showTotalAmountConfirmationScreen = showTotalAmountConfirmationScreen
        return this
    }

    fun build(): TippingProcessStepParameters {
        // When custom was never called, Normal() is created with its own default arguments.
        val customParams = customTippingParameters ?: TippingParameters.BasicTippingParameters.Normal()
        val tippingParameters = TippingParameters.PercentageChoice(percentage1, percentage2, percentage3, customParams, showTotalAmountConfirmationScreen)
        return TippingProcessStepParameters(tippingParameters)
    }
}
