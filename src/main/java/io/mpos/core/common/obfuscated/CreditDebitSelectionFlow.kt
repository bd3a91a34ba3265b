/*
 * Shows the credit or debit prompt on the transaction's accessory and forwards the answer. A
 * selection goes through the base class's onSelected, while an abort or a failure goes straight to
 * the listener. Each of the three results is dropped once this step is in the ABORT state.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.shared.accessories.modules.listener.InteractionCreditDebitSelectionListener
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.transactions.actionresponse.TransactionActionCreditDebitSelectionResponse
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatusDetailsCodes

/**
 * The customer picks credit or debit on the accessory.
 */
class CreditDebitSelectionFlow(
    transaction: DefaultTransaction,
    listener: PaymentStatusListener,
    private val paymentTextDisplayerHelper: PaymentTextDisplayerHelper
) : CreditDebitSelection(transaction, listener) {

    override fun execute() {
        val accessory = transaction.accessory
        // A missing accessory fails at once, before the state changes to
        // AWAITING_CREDIT_DEBIT_SELECTION.
        if (accessory == null) {
            listener.onFailed(DefaultMposError(ErrorType.ACCESSORY_ERROR, "Accessory null"))
            return
        }
        transaction.propagateStateChange(TransactionState.AWAITING_CREDIT_DEBIT_SELECTION)
        accessory.interactionModule.requestCreditDebitSelection(object : InteractionCreditDebitSelectionListener {
            override fun success(accessory: Accessory, type: TransactionActionCreditDebitSelectionResponse.Type) =
                onSelected(type)

            // An abort on the accessory is reported as a status change, not a failure: the
            // listener receives ABORTED_SHOPPER_ABORTED.
            override fun aborted(accessory: Accessory) {
                if (state == FlowState.ABORT) return
                listener.onStatusChanged(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED)
            }

            override fun failure(accessory: Accessory, error: MposError) {
                if (state == FlowState.ABORT) return
                listener.onFailed(error)
            }
        })
    }
}
