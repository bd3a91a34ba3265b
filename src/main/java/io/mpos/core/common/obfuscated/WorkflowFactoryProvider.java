/*
 * Adapts UpdateWorkflowCreator to the PaymentProcessorFactory interface, so asking for a payment
 * processor yields a new AccessoryUpdateWorkflow.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;

public final class WorkflowFactoryProvider implements PaymentProcessorFactory {

    /**
     * Wraps a single adapter in a Dagger instance provider, so every get returns that same
     * adapter.
     */
    public static javax.inject.Provider createProvider(UpdateWorkflowCreator delegate) {
        return dagger.internal.InstanceFactory.create(new WorkflowFactoryProvider(delegate));
    }

    private final UpdateWorkflowCreator delegate;

    /**
     * Each call builds a separate workflow from the creator, with its own listener and run state.
     */
    @Override
    public AccessoryUpdateWorkflow createPaymentProcessor(
            AbstractWhitelistProvider paramAbstractWhitelistProvider,
            AbstractPaymentAccessory paramAbstractPaymentAccessory,
            AccessoryUpdateCheckWorkflow paramAccessoryUpdateCheckWorkflow) {
        AccessoryUpdateWorkflow obj = delegate.createUpdateWorkflow(
                paramAbstractWhitelistProvider, paramAbstractPaymentAccessory,
                paramAccessoryUpdateCheckWorkflow);
        return obj;
    }

    /**
     * Package-private; other code obtains the adapter through createProvider.
     */
    WorkflowFactoryProvider(UpdateWorkflowCreator paramUpdateWorkflowCreator) {
        this.delegate = paramUpdateWorkflowCreator;
    }
}
