/*
 * Lists the reasons a tip is rejected, each with a fixed readable message for reporting.
 */
package io.mpos.shared.transactionprovider.processparameters.steps.tipping

/**
 * Why a tip amount was not accepted.
 */
enum class TippingValidationError(val message: String) {
    TIP_IS_NEGATIVE("the tip is negative"),
    TIP_SCALE_EXCEEDS_CURRENCY_SCALE("the tip has more fraction digits than the currency"),
    BELOW_MIN_TIP("the tip is below the minimum tip"),
    MAX_TIP_EXCEEDED("the tip exceeds the maximum tip")
}
