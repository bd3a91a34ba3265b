/*
 * Runs one PIN request on the transaction's accessory and turns the accessory's answer into a
 * DefaultPaymentListener callback. execute() checks for an accessory, may announce AWAITING_PIN,
 * and then hands control to the card processing module. Everything after that happens in the
 * listener, which reads the fragment's state to drop answers that arrive after an abort.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.Profiler
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionState

/**
 * Asks the customer for the PIN on the accessory. An entered PIN reports onAuthorized, a bypassed
 * entry onCompleted, a cancelled one onDeclined, and an accessory error goes through reportError.
 * Callers that already moved the transaction to AWAITING_PIN pass announcePinEntry = false.
 */
class CardPaymentWorkflow(
    transaction: DefaultTransaction,
    workflow: PaymentWorkflow,
    private val allowPinBypass: Boolean,
    private val announcePinEntry: Boolean,
    callbacks: DefaultPaymentListener?,
    profiler: Profiler
) : AbstractPaymentWorkflowFragment(transaction, workflow, callbacks, profiler) {

    /**
     * With this constructor the workflow moves the transaction to AWAITING_PIN itself.
     */
    constructor(
        transaction: DefaultTransaction,
        workflow: PaymentWorkflow,
        allowPinBypass: Boolean,
        callbacks: DefaultPaymentListener?,
        profiler: Profiler
    ) : this(transaction, workflow, allowPinBypass, true, callbacks, profiler)

    override fun execute() {
        val accessory = transaction.accessory
        // The check comes before the state change, so a missing accessory never leaves the
        // transaction in AWAITING_PIN without a PIN request.
        if (accessory == null) {
            reportError(DefaultMposError(ErrorType.ACCESSORY_ERROR, "Accessory null"))
            return
        }
        if (announcePinEntry) {
            transaction.propagateStateChange(TransactionState.AWAITING_PIN)
        }
        accessory.cardProcessingModule.requestPIN(transaction, allowPinBypass, object : CardProcessingRequestPINListener {
            // The digests are not read here; only the fact that a PIN was entered is passed on.
            override fun success(
                accessory: PaymentAccessory,
                transaction: DefaultTransaction,
                primaryDigest: ByteArray?,
                secondaryDigest: ByteArray?,
                tertiaryDigest: ByteArray?,
                quaternaryDigest: ByteArray?
            ) {
                // Once the fragment is aborted, a late answer from the accessory is dropped, so no
                // callback follows the abort.
                if (state == FlowState.ABORT) return
                callbacks?.onAuthorized()
            }

            override fun cancel(accessory: PaymentAccessory, transaction: DefaultTransaction) {
                if (state == FlowState.ABORT) return
                callbacks?.onDeclined()
            }

            override fun bypass(accessory: PaymentAccessory, transaction: DefaultTransaction) {
                if (state == FlowState.ABORT) return
                callbacks?.onCompleted()
            }

            // Unlike the three answers above, a failure is reported even after an abort.
            override fun failure(accessory: PaymentAccessory, transaction: DefaultTransaction, error: MposError) =
                reportError(error)
        })
    }
}
