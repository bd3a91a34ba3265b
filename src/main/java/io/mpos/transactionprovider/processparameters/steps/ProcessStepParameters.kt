package io.mpos.transactionprovider.processparameters.steps

/**
 * The parameters of one extra step of a transaction process, such as asking for a tip.
 */
interface ProcessStepParameters {
    val type: ProcessStepParametersType
}
