package io.mpos.shared.workflows;

import ProviderHolder.Provider2;

import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;

import java.util.EnumSet;

import ProviderFactories.ProviderWrapper;

/**
 * Per-call factory: the interfaces and the reserving flag come from the caller, everything else
 * from the delegate's providers.
 */
public final class PaymentChargeRefundWorkflowFactory_Impl implements PaymentChargeRefundWorkflowFactory {
    private final PaymentChargeRefundWorkflow_Factory delegateFactory;

    PaymentChargeRefundWorkflowFactory_Impl(final PaymentChargeRefundWorkflow_Factory delegateFactory) {
        this.delegateFactory = delegateFactory;
    }

    @Override
    public PaymentChargeRefundWorkflow create(final EnumSet<AbstractCardProcessingModule.ActiveInterface> supportedInterfaces, final boolean reserving) {
        return delegateFactory.get(supportedInterfaces, reserving);
    }

    /**
     * Wraps the factory as a provider so it can be injected where a Provider2 is expected.
     */
    public static Provider2 create(final PaymentChargeRefundWorkflow_Factory delegateFactory) {
        return ProviderWrapper.wrap(new PaymentChargeRefundWorkflowFactory_Impl(delegateFactory));
    }
}
