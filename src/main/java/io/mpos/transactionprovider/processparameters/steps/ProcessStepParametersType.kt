package io.mpos.transactionprovider.processparameters.steps

/**
 * The kind of an extra transaction process step.
 */
enum class ProcessStepParametersType {
    TIPPING
}
