/*
 * Builds a tipping step that offers one fixed tip percentage, 10 by default, wrapped as
 * TippingParameters.Fixed inside TippingProcessStepParameters.
 */
package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.utils.trimTailingZeros

import java.math.BigDecimal

class AskForFixedPercentageStepParametersBuilder {

    var fixedPercentage = BigDecimal(10)
        private set

    fun fixedPercentage(fixedPercentage: BigDecimal): AskForFixedPercentageStepParametersBuilder {
        // A value given here is passed through trimTailingZeros before it is stored; the default
        // is not.
        this.fixedPercentage = trimTailingZeros(fixedPercentage)
        return this
    }

    fun build(): TippingProcessStepParameters{
        val tippingParameters = TippingParameters.Fixed(fixedPercentage)
        return TippingProcessStepParameters(tippingParameters)
    }
}
