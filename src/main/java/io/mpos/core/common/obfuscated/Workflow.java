package io.mpos.core.common.obfuscated;

import io.mpos.shared.workflows.WorkflowInteraction;

/**
 * A payment workflow chosen for the detected card. It reports its outcome, fallbacks and start-overs
 * to the listener it is started with.
 */
public interface Workflow extends Abortable, WorkflowInteraction {
    void start(ExtendedTransactionListener listener);
}
