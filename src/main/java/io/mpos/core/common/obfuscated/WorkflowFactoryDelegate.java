/*
 * Adapts WorkflowCreator to the PaymentHandlerFactory interface, and wraps one adapter in a Dagger
 * instance provider so every get returns that same adapter.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;

public final class WorkflowFactoryDelegate implements PaymentHandlerFactory {

    public static javax.inject.Provider createProvider(WorkflowCreator delegate) {
        return dagger.internal.InstanceFactory.create(new WorkflowFactoryDelegate(delegate));
    }

    private final WorkflowCreator delegate;

    @Override
    public CardReadFlow createPaymentHandler(PaymentAccessory paramPaymentAccessory) {
        CardReadFlow obj = this.delegate.createWorkflow(paramPaymentAccessory);
        return obj;
    }

    /**
     * Package-private; other code obtains the adapter through createProvider.
     */
    WorkflowFactoryDelegate(WorkflowCreator paramWorkflowCreator) {
        this.delegate = paramWorkflowCreator;
    }
}
