/*
 * Builds CardReadFlow instances for a payment accessory, fetching the transaction workflow factory
 * and profiler from injected providers on each call and forwarding to the static newWorkflow.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.helper.Profiler;

public final class WorkflowCreator {
	
	private final javax.inject.Provider contextProvider;
    private final javax.inject.Provider profilerProvider;

    /**
     * Both providers are queried per call; each value is cast on retrieval, so a wrongly typed
     * binding fails here with a ClassCastException.
     */
    public CardReadFlow createWorkflow(PaymentAccessory paramPaymentAccessory) {
        return newWorkflow(paramPaymentAccessory, 
        		(TransactionWorkflowFactory) contextProvider.get(),
                (Profiler) profilerProvider.get());
    }

    /**
     * Only constructs the flow; nothing is started.
     */
    public static CardReadFlow newWorkflow(PaymentAccessory paramPaymentAccessory,
                                                       TransactionWorkflowFactory paramTransactionWorkflowFactory,
                                                       Profiler paramProfiler) {
        CardReadFlow localCardReadFlow = new CardReadFlow(paramPaymentAccessory,
        		paramTransactionWorkflowFactory, paramProfiler);
        return localCardReadFlow;
    }

    public static WorkflowCreator createCreator(javax.inject.Provider contextProvider,
    		javax.inject.Provider profilerProvider) {
        WorkflowCreator localCardReadFlowCreator = new WorkflowCreator(contextProvider, profilerProvider);
        return localCardReadFlowCreator;
    }


    /**
     * Stores the providers without calling them, so resolution is deferred until createWorkflow.
     */
    public WorkflowCreator(javax.inject.Provider contextProvider, javax.inject.Provider profilerProvider) {
        this.contextProvider = contextProvider;
        this.profilerProvider = profilerProvider;
    }
}
