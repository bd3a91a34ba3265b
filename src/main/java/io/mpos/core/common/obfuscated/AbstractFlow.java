package io.mpos.core.common.obfuscated;

import io.mpos.shared.helper.Profiler;

/**
 * Base for workflows: holds the factory that builds their fragments and the profiler they report to.
 */
public abstract class AbstractFlow {
    protected final TransactionWorkflowFactory fragmentFactory;
    protected final Profiler profiler;

    public AbstractFlow(TransactionWorkflowFactory fragmentFactory, Profiler profiler) {
        this.fragmentFactory = fragmentFactory;
        this.profiler = profiler;
    }

    public TransactionWorkflowFactory getFragmentFactory() {
        return fragmentFactory;
    }

    public Profiler getProfiler() {
        return profiler;
    }
}
