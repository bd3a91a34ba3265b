package io.mpos.core.common.obfuscated

import io.mpos.accessories.payment.PaymentAccessory

/**
 * Interface which provides method to create a card read payment handler.
 */
interface PaymentHandlerFactory {
    /**
     * Creates a card read payment handler.
     */
    fun createPaymentHandler(paymentAccessory: PaymentAccessory): CardReadFlow
}
