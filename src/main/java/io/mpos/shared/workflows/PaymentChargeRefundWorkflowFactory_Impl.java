/*
 * Adapts PaymentChargeRefundWorkflow_Factory to the PaymentChargeRefundWorkflowFactory interface.
 * Callers supply only the supported interfaces and the reserving flag, and the delegate supplies
 * the injected collaborators.
 */
package io.mpos.shared.workflows;

import javax.inject.Provider;

import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;

import java.util.EnumSet;

import dagger.internal.InstanceFactory;

public final class PaymentChargeRefundWorkflowFactory_Impl implements PaymentChargeRefundWorkflowFactory {
    private final PaymentChargeRefundWorkflow_Factory delegateFactory;

    PaymentChargeRefundWorkflowFactory_Impl(final PaymentChargeRefundWorkflow_Factory delegateFactory) {
        this.delegateFactory = delegateFactory;
    }

    @Override
    public PaymentChargeRefundWorkflow create(final EnumSet<AbstractCardProcessingModule.ActiveInterface> supportedInterfaces, final boolean reserving) {
        // reserving becomes the delegate's shouldReserveCard argument, and the set is passed on
        // unchanged.
        return delegateFactory.get(supportedInterfaces, reserving);
    }

    /**
     * Wraps the factory as a provider so it can be injected where a Provider is expected.
     */
    public static Provider create(final PaymentChargeRefundWorkflow_Factory delegateFactory) {
        return InstanceFactory.create(new PaymentChargeRefundWorkflowFactory_Impl(delegateFactory));
    }
}
