package io.mpos.shared.transactionprovider.processparameters.steps.tipping

/**
 * Why a tip amount was not accepted.
 */
enum class TippingValidationError {
    TIP_IS_NEGATIVE,
    TIP_SCALE_EXCEEDS_CURRENCY_SCALE,
    BELOW_MIN_TIP,
    MAX_TIP_EXCEEDED
}
