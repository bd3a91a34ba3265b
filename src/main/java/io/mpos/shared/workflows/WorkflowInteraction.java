package io.mpos.shared.workflows;

import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

/**
 * The part of a running workflow that asks the integrator for an action and takes the response.
 */
public interface WorkflowInteraction {
    void continueWithAction(TransactionAction action, TransactionActionResponse transactionActionResponse);

    void requestAction(TransactionAction actionType, TransactionActionSupport transactionActionSupport);
}
