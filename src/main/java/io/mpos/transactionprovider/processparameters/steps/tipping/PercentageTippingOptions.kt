/*
 * Computes, once at construction, the tip amount for each of the three percentages of a
 * PercentageChoice configuration on a given transaction amount. It also formats each tip for
 * display. The currency's exponent is used as the scale of each tip, and the same CurrencyWrapper
 * formats the results. All values are read-only, so a different amount or currency needs a new
 * instance.
 */
package io.mpos.transactionprovider.processparameters.steps.tipping

import io.mpos.shared.transactionprovider.processparameters.steps.tipping.TippingUtils
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.transactions.Currency

import java.math.BigDecimal

class PercentageTippingOptions(
    tippingParameters: TippingParameters.PercentageChoice,
    originalAmount: BigDecimal,
    currency: Currency
) {
    private val currencyWrapper: CurrencyWrapper = CurrencyWrapper(currency)
    private val fractionDigits: Int = currencyWrapper.exponent

    val percentage1: BigDecimal = tippingParameters.percentage1
    val percentage2: BigDecimal = tippingParameters.percentage2
    val percentage3: BigDecimal = tippingParameters.percentage3

    val tip1: BigDecimal =
        TippingUtils.tipAmountForPercentage(originalAmount, percentage1, fractionDigits)
    val tip2: BigDecimal =
        TippingUtils.tipAmountForPercentage(originalAmount, percentage2, fractionDigits)
    val tip3: BigDecimal =
        TippingUtils.tipAmountForPercentage(originalAmount, percentage3, fractionDigits)

    val tip1String: String = currencyWrapper.formatAmount(tip1)
    val tip2String: String = currencyWrapper.formatAmount(tip2)
    val tip3String: String = currencyWrapper.formatAmount(tip3)
}
