/*
 * Validates a tip in two stages. A per-mode check, chosen by the subtype of the parameters, runs
 * first. Checks shared by every mode follow, rejecting a negative tip and a tip with more decimal
 * places than the currency exponent. The first Error found is returned, so a per-mode error wins
 * over the shared ones. PercentageChoice reuses whichever private overload matches the type of its
 * customParameters.
 */
package io.mpos.shared.transactionprovider.processparameters.steps.tipping

import io.mpos.shared.CommonResult
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.shared.transactions.transactionAmount
import io.mpos.transactionprovider.processparameters.steps.tipping.TippingParameters
import io.mpos.transactions.parameters.TransactionParameters
import java.math.BigDecimal

internal object TippingValidatorImpl : TippingValidator {

    override fun validate(tip: BigDecimal, parameters: TippingParameters,
                          transactionParameters: TransactionParameters) : CommonResult<Unit, TippingValidationError> {
        // The exponent is read before dispatch, but only the final scale check uses it.
        val exponent = CurrencyWrapper(transactionParameters.currency).exponent

        // Fixed runs no per-mode check, so only the shared negative and scale checks apply to it.
        when(parameters) {
            is TippingParameters.BasicTippingParameters.Normal -> {
                val result = validate(parameters, transactionParameters, tip)
                if(result is CommonResult.Error) {
                    return result
                }
            }
            is TippingParameters.BasicTippingParameters.Total -> {
                val result = validate(parameters, transactionParameters, tip)
                if(result is CommonResult.Error) {
                    return result
                }
            }
            is TippingParameters.Percentage -> {
                val result =  validate(parameters, transactionParameters, tip)
                if(result is CommonResult.Error) {
                    return result
                }
            }
            is TippingParameters.Fixed -> Unit
            is TippingParameters.PercentageChoice -> {
                val result = validate(parameters.customParameters, transactionParameters, tip)
                if(result is CommonResult.Error) {
                    return result
                }
            }
        }

        // Reached only after the per-mode check passed, e.g. a Normal tip of -1 with no maxTip
        // fails here with TIP_IS_NEGATIVE.
        if(tip < BigDecimal.ZERO) {
            return CommonResult.Error(TippingValidationError.TIP_IS_NEGATIVE)
        }

        // Scale counts written digits, so with exponent 2 a tip of 1.500 fails even though it
        // equals 1.50.
        if(tip.scale() > exponent) {
            return CommonResult.Error(TippingValidationError.TIP_SCALE_EXCEEDS_CURRENCY_SCALE)
        }

        return CommonResult.Success(Unit)
    }

    private fun validate(parameters: TippingParameters.BasicTippingParameters.Normal,
                         transactionParameters: TransactionParameters,
                         tip: BigDecimal): CommonResult<Unit, TippingValidationError> {

        /* fetch the max tip */
        val maxTipAmount = parameters.getMaxTipAmount(transactionParameters.transactionAmount)
        // the min tip is not validated here

        if(maxTipAmount != null && tip > maxTipAmount) {
            // BigDecimal comparison ignores scale, so a tip exactly equal to the maximum, such as
            // 5.0 against 5.00, passes.
            return CommonResult.Error(TippingValidationError.MAX_TIP_EXCEEDED)
        }

        return CommonResult.Success(Unit)
    }

    private fun validate(parameters: TippingParameters.BasicTippingParameters.Total,
                         transactionParameters: TransactionParameters,
                         tip: BigDecimal): CommonResult<Unit, TippingValidationError> {

        /* fetch the max tip */
        val maxTipAmount = parameters.getMaxTipAmount(transactionParameters.transactionAmount)

        if(tip < BigDecimal.ZERO) {
            // For Total a negative tip reports BELOW_MIN_TIP here, before the shared check could
            // report TIP_IS_NEGATIVE.
            return CommonResult.Error(TippingValidationError.BELOW_MIN_TIP)
        }

        // The tip itself, not tip plus amount, is compared against maxTipAmount.
        if(maxTipAmount != null && tip > maxTipAmount) {
            return CommonResult.Error(TippingValidationError.MAX_TIP_EXCEEDED)
        }

        return CommonResult.Success(Unit)
    }

    private fun validate(parameters: TippingParameters.Percentage,
                         transactionParameters: TransactionParameters,
                         tip: BigDecimal): CommonResult<Unit, TippingValidationError> {

        // Reads transactionParameters.amount as a plain BigDecimal, unlike the other overloads,
        // which use transactionAmount.
        val amount = transactionParameters.amount

        // The bounds are not rounded, e.g. 10.00 at 15 gives 1.5000. Because comparison ignores
        // scale, a tip of 1.50 meets that minimum.
        val minTipAmount = amount.multiply(parameters.minPercentage.divide(BigDecimal(100)))
        val maxTipAmount = amount.multiply(parameters.maxPercentage.divide(BigDecimal(100)))

        // Both bounds are inclusive: only a tip strictly below the minimum or strictly above the
        // maximum fails.
        if(tip < minTipAmount) {
            return CommonResult.Error(TippingValidationError.BELOW_MIN_TIP)
        }

        if(tip > maxTipAmount) {
            return CommonResult.Error(TippingValidationError.MAX_TIP_EXCEEDED)
        }

        return CommonResult.Success(Unit)
    }
}
