/*
 * A fluent builder for a tipping step in which the shopper enters a percentage. The bounds default
 * to 0 and 100 and the total-amount confirmation defaults to off. build() places them into
 * TippingParameters.Percentage.
 */
package io.mpos.transactionprovider.processparameters.steps.tipping

import java.math.BigDecimal

class AskForPercentageAmountStepParametersBuilder {

    var maxPercentage: BigDecimal = BigDecimal(100)
        private set
    var minPercentage: BigDecimal = BigDecimal(0)
        private set
    var showTotalAmountConfirmationScreen = false
        private set

    /**
     * Neither bound setter checks its range or that min stays at or below max; values are stored
     * exactly as given.
     */
    fun maxPercentage(maxPercentage: BigDecimal): AskForPercentageAmountStepParametersBuilder {
        this.maxPercentage = maxPercentage
        return this
    }

    fun minPercentage(minPercentage: BigDecimal): AskForPercentageAmountStepParametersBuilder {
        this.minPercentage = minPercentage
        return this
    }

    fun showTotalAmountConfirmationScreen(showTotalAmountConfirmationScreen: Boolean): AskForPercentageAmountStepParametersBuilder {
        this.showTotalAmountConfirmationScreen = showTotalAmountConfirmationScreen
        return this
    }

    fun build(): TippingProcessStepParameters{
        // The constructor takes min first, then max, which is the reverse of the order in which
        // the properties are declared.
        val tippingParameters = TippingParameters.Percentage(minPercentage, maxPercentage, showTotalAmountConfirmationScreen)
        return TippingProcessStepParameters(tippingParameters)
    }
}
