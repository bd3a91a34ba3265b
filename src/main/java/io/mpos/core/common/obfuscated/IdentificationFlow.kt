/*
 * Workflow step that asks for customer identification. execute installs an abort-interaction
 * handler on the workflow, moves the transaction to AWAITING_IDENTIFICATION and requests the
 * CUSTOMER_IDENTIFICATION action; the answer comes back through onActionResponse to the result
 * callback.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.helper.Profiler
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.transactions.actionresponse.TransactionActionIdentificationResponse
import io.mpos.shared.workflows.WorkflowInteraction
import io.mpos.transactions.TransactionAction
import io.mpos.transactions.TransactionState
import io.mpos.transactions.actionresponse.TransactionActionResponse
import io.mpos.transactions.actionsupport.TransactionActionSupport

/**
 * Asks the merchant, through the transaction action CUSTOMER_IDENTIFICATION, to check the
 * customer's identity. The merchant's answer goes to the identification listener.
 */
class IdentificationFlow(
    transaction: DefaultTransaction,
    workflow: PaymentWorkflow,
    private val identificationListener: ResultCallback,
    callbacks: DefaultPaymentListener?,
    private val paymentTextDisplayerHelper: PaymentTextDisplayerHelper,
    profiler: Profiler
) : AbstractPaymentWorkflowFragment(transaction, workflow, callbacks, profiler) {

    override fun execute() {
        // The handler is installed before the action is requested, so a response to it is routed
        // into this flow's onActionResponse; action requests made through it go straight to the
        // workflow.
        workflow.updateAbortInteractionWorkflows(workflow, object : WorkflowInteraction {
            override fun continueWithAction(action: TransactionAction, transactionActionResponse: TransactionActionResponse) =
                onActionResponse(action, transactionActionResponse)

            override fun requestAction(actionType: TransactionAction, transactionActionSupport: TransactionActionSupport?) =
                workflow.requestAction(actionType, transactionActionSupport)
        })
        transaction.propagateStateChange(TransactionState.AWAITING_IDENTIFICATION)
        workflow.requestAction(TransactionAction.CUSTOMER_IDENTIFICATION, null)
    }

    override fun onActionResponse(action: TransactionAction, response: TransactionActionResponse) {
        // Once the flow's state is ABORT, late responses are dropped and the callback is not
        // called.
        if (state == FlowState.ABORT) return
        // Any other action, or a response that is not an identification response, is ignored, so
        // the callback gets only the confirmed flag of a matching answer.
        if (action == TransactionAction.CUSTOMER_IDENTIFICATION && response is TransactionActionIdentificationResponse) {
            identificationListener.onResult(response.confirmed)
        }
    }
}
