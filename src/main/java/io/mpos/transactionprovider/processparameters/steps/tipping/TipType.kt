package io.mpos.transactionprovider.processparameters.steps.tipping

/**
 * How the shopper is asked for a tip: as a tip amount, as the total amount, as a percentage, as
 * a choice between percentages or as one fixed percentage to accept.
 */
enum class TipType {
    NORMAL,
    TOTAL,
    PERCENTAGE,
    PERCENTAGE_CHOICE,
    FIXED_PERCENTAGE
}
