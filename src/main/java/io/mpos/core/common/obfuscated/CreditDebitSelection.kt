package io.mpos.core.common.obfuscated

import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.transactions.actionresponse.TransactionActionCreditDebitSelectionResponse

/**
 * Asks whether the card is to be used as credit or debit. Credit reports onStarted and debit
 * onFinished to the listener; an abort by the customer reports ABORTED_SHOPPER_ABORTED through
 * onStatusChanged.
 */
abstract class CreditDebitSelection(
    protected val transaction: DefaultTransaction,
    protected val listener: PaymentStatusListener
) : TransactionStep() {

    protected fun onSelected(type: TransactionActionCreditDebitSelectionResponse.Type) {
        if (state == FlowState.ABORT) return
        when (type) {
            TransactionActionCreditDebitSelectionResponse.Type.CREDIT -> listener.onStarted()
            TransactionActionCreditDebitSelectionResponse.Type.DEBIT -> listener.onFinished()
        }
    }
}
