/*
 * One step inside a payment workflow. First it takes over how the workflow's responses are
 * handled. It then moves the transaction to AWAITING_SIGNATURE and requests CUSTOMER_SIGNATURE.
 * The integrator's answer comes back through onActionResponse, which saves the image where allowed
 * and reports the step as done. Responses after an abort, for another action, or of another
 * response type are dropped, and the step keeps waiting.
 */
package io.mpos.core.common.obfuscated

import io.mpos.platform.AbstractImageHelper
import io.mpos.shared.helper.Profiler
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.transactions.actionresponse.TransactionActionSignatureResponse
import io.mpos.shared.workflows.WorkflowInteraction
import io.mpos.transactions.TransactionAction
import io.mpos.transactions.TransactionState
import io.mpos.transactions.actionresponse.TransactionActionResponse
import io.mpos.transactions.actionsupport.TransactionActionSupport

/**
 * Asks the integrator, through the transaction action CUSTOMER_SIGNATURE, for the customer's
 * signature. A captured image is compressed and kept on the payment details; then the success
 * listener is told the signature step is done.
 */
class SignatureFlow(
    transaction: DefaultTransaction,
    workflow: PaymentWorkflow,
    private val abstractImageHelper: AbstractImageHelper,
    private val successListener: ResultCallback,
    callbacks: DefaultPaymentListener?,
    private val paymentTextDisplayerHelper: PaymentTextDisplayerHelper,
    profiler: Profiler
) : AbstractPaymentWorkflowFragment(transaction, workflow, callbacks, profiler) {

    override fun execute() {
        // Sends continueWithAction to this step's onActionResponse and passes requestAction
        // straight to the workflow; it is set before the request below so the answer reaches this
        // handler.
        workflow.updateAbortInteractionWorkflows(workflow, object : WorkflowInteraction {
            override fun continueWithAction(action: TransactionAction, transactionActionResponse: TransactionActionResponse) =
                onActionResponse(action, transactionActionResponse)

            override fun requestAction(actionType: TransactionAction, transactionActionSupport: TransactionActionSupport?) =
                workflow.requestAction(actionType, transactionActionSupport)
        })
        // The state is propagated before the action is requested, so listeners see
        // AWAITING_SIGNATURE by the time the integrator is asked.
        transaction.propagateStateChange(TransactionState.AWAITING_SIGNATURE)
        workflow.requestAction(TransactionAction.CUSTOMER_SIGNATURE, null)
    }

    override fun onActionResponse(action: TransactionAction, response: TransactionActionResponse) {
        // After an abort, a late signature response must not report success.
        if (state == FlowState.ABORT) return
        if (action != TransactionAction.CUSTOMER_SIGNATURE || response !is TransactionActionSignatureResponse) return
        val signature = response.signature
        // With storeOnReceipt set or no image, nothing is saved, yet success is still reported;
        // the cast requires the payment details to be DefaultPaymentDetails.
        if (!response.storeOnReceipt && signature != null) {
            (transaction.paymentDetails as DefaultPaymentDetails).customerSignature = abstractImageHelper.compressImage(signature)
        }
        // True is the only result this step reports.
        successListener.onResult(true)
    }
}
