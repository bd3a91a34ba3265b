package io.mpos.core.common.obfuscated

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory

/**
 * Interface which provides method to create a payment processor.
 */
interface PaymentProcessorFactory {
    /**
     * Creates a payment processor.
     */
    fun createPaymentProcessor(whitelistProvider: AbstractWhitelistProvider,
                               paymentAccessory: AbstractPaymentAccessory,
                               updateCheckWorkflowFactory: AccessoryUpdateCheckWorkflow) : AccessoryUpdateWorkflow
}
