package io.mpos.core.common.obfuscated

import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.shared.helper.Profiler

/**
 * The card read payment handler that PaymentHandlerFactory builds: a flow bound to the one payment
 * accessory it was created for.
 */
class CardReadFlow(
    val paymentAccessory: PaymentAccessory,
    fragmentFactory: TransactionWorkflowFactory,
    profiler: Profiler,
) : AbstractFlow(fragmentFactory, profiler)
