/*
 * Runs as one fragment of a payment workflow. execute hands the abort to the accessory's card
 * processing module and returns. The outcome arrives later through the anonymous listener, which
 * sends success to the callbacks and failure to reportError.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.Profiler
import io.mpos.shared.transactions.DefaultTransaction

/**
 * Stops the transaction on the accessory. Once the accessory confirms, the listener gets
 * onCancelled; an accessory error goes through reportError.
 */
class AbortTransactionFlow(
    transaction: DefaultTransaction,
    workflow: PaymentWorkflow,
    callbacks: DefaultPaymentListener?,
    profiler: Profiler
) : AbstractPaymentWorkflowFragment(transaction, workflow, callbacks, profiler) {

    override fun execute() {
        val accessory = transaction.accessory
        // Without an accessory there is nothing to stop, so the flow ends with ACCESSORY_ERROR and
        // the module is never called.
        if (accessory == null) {
            reportError(DefaultMposError(ErrorType.ACCESSORY_ERROR, "Accessory null"))
            return
        }
        accessory.cardProcessingModule.abortTransaction(transaction, object : CardProcessingAbortTransactionListener {
            override fun success(accessory: PaymentAccessory, transaction: DefaultTransaction) {
                // callbacks may be null; the confirmed abort then reaches nobody.
                callbacks?.onCancelled()
            }

            override fun failure(accessory: PaymentAccessory, transaction: DefaultTransaction, error: MposError) =
                reportError(error)
        })
    }
}
