/*
 * Base for transaction workflows. It holds the transaction, its listener and the current abort and
 * interaction handlers, and turns workflow outcomes into listener callbacks. Subclasses set the
 * transaction and listener through the setters. As the flow moves between steps, they swap in new
 * handlers with updateAbortInteractionWorkflows, and they finish with one of the return methods.
 * Abort and continue calls from outside go to whichever handler is current, and they are ignored
 * when none is set. The abort, approval, decline and failure returns each move the transaction to
 * ENDED before notifying the listener, so a listener reading the transaction already sees the
 * final state.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.provider.listener.TransactionListener;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.WorkflowInteraction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

import java.util.Locale;

public abstract class AbstractTransactionWorkflow extends AbstractFlow implements TransactionWorkflow2 {
    /**
     * The constructor leaves this null. Every return method except returnTransactionActionRequired
     * calls into it, so setTransaction must run before any of them.
     */
    protected DefaultTransaction transaction;
    /**
     * May stay null. Every callback site checks it, and an event with no listener is dropped
     * silently.
     */
    protected TransactionListener transactionListener;
    protected final Configuration configuration;
    protected final TransactionProcessor transactionProcessor;
    protected final Locale locale;
    /**
     * The current abort target, always replaced together with workflowInteraction. While it is
     * null, abort and abortAsResultOfAccessoryDisconnect do nothing and canBeAborted returns
     * false.
     */
    protected Abortable workflowAbort;
    protected WorkflowInteraction workflowInteraction;

    protected AbstractImageHelper abstractImageHelper;

    /**
     * The transaction, the listener and both handlers are not set here. A new instance therefore
     * ignores abort and continue calls until a subclass supplies them.
     */
    public AbstractTransactionWorkflow(TransactionProcessor transactionProcessor,
                                       Configuration configuration,
                                       Locale locale,
                                       TransactionWorkflowFactory transactionWorkflowFactory,
                                       AbstractImageHelper abstractImageHelper,
                                       Profiler stateTracker) {
        super(transactionWorkflowFactory, stateTracker);
        this.configuration = configuration;
        this.transactionProcessor = transactionProcessor;
        this.locale = locale;
        this.abstractImageHelper = abstractImageHelper;
    }

    protected Configuration getConfiguration() {
        return configuration;
    }

    protected DefaultTransaction getTransaction() {
        return transaction;
    }

    protected TransactionProcessor getTransactionProcessor() {
        return transactionProcessor;
    }

    public WorkflowInteraction getWorkflowInteraction() {
        return workflowInteraction;
    }

    @Override
    public void abort(AbortCallback callback) {
        if (workflowAbort != null) {
            workflowAbort.abort(callback);
        }
    }

    @Override
    public void abortAsResultOfAccessoryDisconnect() {
        if (workflowAbort != null) {
            workflowAbort.abortAsResultOfAccessoryDisconnect();
        }
    }

    @Override
    public boolean canBeAborted() {
        if (workflowAbort == null) {
            return false;
        }
        return workflowAbort.canBeAborted();
    }

    @Override
    public void continueWithAction(TransactionAction action, TransactionActionResponse transactionActionResponse) {
        if (workflowInteraction != null) {
            workflowInteraction.continueWithAction(action, transactionActionResponse);
        }
    }

    @Override
    public void requestAction(TransactionAction actionType, TransactionActionSupport transactionActionSupport) {
        // Sends an action request raised inside the flow straight out to the listener. The
        // workflow keeps no record of it and does not change the transaction state.
        returnTransactionActionRequired(actionType, transactionActionSupport);
    }

    protected void returnTransactionAbort() {
        transaction.propagateStateChange(TransactionState.ENDED);
        if (transactionListener != null) {
            transactionListener.onTransactionAborted(transaction);
        }
    }

    protected void returnTransactionActionRequired(TransactionAction requiredAction, TransactionActionSupport transactionActionSupport) {
        if (transactionListener != null) {
            transactionListener.onTransactionActionRequired(transaction, requiredAction, transactionActionSupport);
        }
    }

    protected void returnTransactionApproval() {
        transaction.propagateStateChange(TransactionState.ENDED);
        if (transactionListener != null) {
            transactionListener.onTransactionApproved(transaction);
        }
    }

    protected void returnTransactionDecline() {
        transaction.propagateStateChange(TransactionState.ENDED);
        if (transactionListener != null) {
            transactionListener.onTransactionDeclined(transaction);
        }
    }

    protected void returnTransactionFailure(MposError error) {
        transaction.propagateStateChange(TransactionState.ENDED);
        if (transactionListener != null) {
            transactionListener.onTransactionFailure(transaction, error);
        }
    }

    protected void setTransaction(DefaultTransaction transaction) {
        this.transaction = transaction;
    }

    protected void setTransactionListener(TransactionListener transactionListener) {
        this.transactionListener = transactionListener;
    }

    /**
     * Replaces both handlers in one step, so abort and continueWithAction always target the same
     * step. Passing nulls turns both off.
     */
    protected void updateAbortInteractionWorkflows(Abortable abortable, WorkflowInteraction workflowInteraction) {
        this.workflowAbort = abortable;
        this.workflowInteraction = workflowInteraction;
    }
}
