/*
 * Combines aborting and workflow interaction with a start call that binds a transaction to the
 * listener that receives its outcome.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.provider.listener.TransactionListener;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.WorkflowInteraction;

public interface TransactionWorkflow2 extends Abortable, WorkflowInteraction {
    void start(DefaultTransaction transaction, TransactionListener listener);
}
