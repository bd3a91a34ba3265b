/*
 * Runs the credit/debit choice step of a payment. It hands the payment workflow an interaction
 * object, marks the transaction as awaiting the choice and requests the CREDIT_DEBIT_SELECTION
 * action. A matching response is passed on to onSelected with the chosen type.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.transactions.actionresponse.TransactionActionCreditDebitSelectionResponse
import io.mpos.shared.workflows.WorkflowInteraction
import io.mpos.transactions.TransactionAction
import io.mpos.transactions.TransactionState
import io.mpos.transactions.actionresponse.TransactionActionResponse
import io.mpos.transactions.actionsupport.TransactionActionSupport

/**
 * The merchant picks credit or debit: the integrator is asked through the transaction action
 * CREDIT_DEBIT_SELECTION, and its answer comes back through the workflow's continueWithAction.
 */
class CreditDebitSelectionWorkflow(
    transaction: DefaultTransaction,
    private val workflow: PaymentWorkflow,
    listener: PaymentStatusListener
) : CreditDebitSelection(transaction, listener) {

    override fun execute() {
        // The interaction is installed before the action is requested, so a response arriving
        // through continueWithAction already reaches onActionResponse. Further action requests
        // made through it go straight on to the payment workflow.
        workflow.updateAbortInteractionWorkflows(workflow, object : WorkflowInteraction {
            override fun continueWithAction(action: TransactionAction, transactionActionResponse: TransactionActionResponse) =
                onActionResponse(action, transactionActionResponse)

            override fun requestAction(actionType: TransactionAction, transactionActionSupport: TransactionActionSupport?) =
                workflow.requestAction(actionType, transactionActionSupport)
        })
        transaction.propagateStateChange(TransactionState.AWAITING_CREDIT_DEBIT_SELECTION)
        workflow.requestAction(TransactionAction.CREDIT_DEBIT_SELECTION, null)
    }

    override fun onActionResponse(action: TransactionAction, response: TransactionActionResponse) {
        // Any other action, or a response of another type, is ignored, and onSelected is not
        // called.
        if (action == TransactionAction.CREDIT_DEBIT_SELECTION && response is TransactionActionCreditDebitSelectionResponse) {
            onSelected(response.type)
        }
    }
}
