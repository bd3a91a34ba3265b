/*
 * A Dagger factory that yields a Workflow. get takes the current transaction from
 * transactionProvider, casts it to DefaultTransaction, and passes it with the three candidate
 * workflow providers to WorkflowModule.providePaymentWorkflow, which makes the choice. The static
 * of builds the factory, and newWorkflow makes the same call without a factory instance.
 */
package io.mpos.core.common.obfuscated;

import javax.inject.Provider;

import dagger.internal.Factory;
import io.mpos.shared.provider.WorkflowModule;
import io.mpos.shared.transactions.DefaultTransaction;

/**
 * Picks the payment workflow for the current transaction through WorkflowModule; only the chosen
 * candidate provider is asked for a workflow.
 */
public final class WorkflowProvider implements Factory<Workflow> {
    private final WorkflowModule module;
    /**
     * The candidate providers are raw javax.inject.Provider types and are passed on to the module
     * unresolved.
     */
    private final Provider paymentWorkflowForChargeProvider;
    private final Provider giftCardTransactionWorkflowProvider;
    private final Provider paymentWorkflowForRefundProvider;
    private final Provider transactionProvider;

    public WorkflowProvider(WorkflowModule module, Provider paymentWorkflowForChargeProvider,
                            Provider giftCardTransactionWorkflowProvider, Provider paymentWorkflowForRefundProvider,
                            Provider transactionProvider) {
        this.module = module;
        this.paymentWorkflowForChargeProvider = paymentWorkflowForChargeProvider;
        this.giftCardTransactionWorkflowProvider = giftCardTransactionWorkflowProvider;
        this.paymentWorkflowForRefundProvider = paymentWorkflowForRefundProvider;
        this.transactionProvider = transactionProvider;
    }

    @Override
    public Workflow get() {
        // The transaction is fetched anew on every call. Anything other than a DefaultTransaction
        // fails here with a ClassCastException.
        return newWorkflow(module, paymentWorkflowForChargeProvider, giftCardTransactionWorkflowProvider,
                paymentWorkflowForRefundProvider, (DefaultTransaction) transactionProvider.get());
    }

    public static WorkflowProvider of(WorkflowModule module, Provider paymentWorkflowForChargeProvider,
                                      Provider giftCardTransactionWorkflowProvider, Provider paymentWorkflowForRefundProvider,
                                      Provider transactionProvider) {
        return new WorkflowProvider(module, paymentWorkflowForChargeProvider, giftCardTransactionWorkflowProvider,
                paymentWorkflowForRefundProvider, transactionProvider);
    }

    /**
     * Passing raw Provider arguments to the module is an unchecked conversion, hence the
     * suppression.
     */
    @SuppressWarnings("unchecked")
    public static Workflow newWorkflow(WorkflowModule module, Provider paymentWorkflowForChargeProvider,
                                       Provider giftCardTransactionWorkflowProvider, Provider paymentWorkflowForRefundProvider,
                                       DefaultTransaction transaction) {
        return module.providePaymentWorkflow(paymentWorkflowForChargeProvider, giftCardTransactionWorkflowProvider,
                paymentWorkflowForRefundProvider, transaction);
    }
}
