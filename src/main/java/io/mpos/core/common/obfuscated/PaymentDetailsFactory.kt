/*
 * Declares a factory that builds a PaymentFullEmvWorkflow from an IccReceiptApplier.
 */
package io.mpos.core.common.obfuscated

internal interface PaymentDetailsFactory {
    fun create(request: IccReceiptApplier): PaymentFullEmvWorkflow
}
