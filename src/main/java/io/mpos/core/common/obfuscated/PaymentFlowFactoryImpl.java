/*
 * Every create call is forwarded unchanged to the wrapped PaymentFlowProvider, and the factory
 * adds no state of its own.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;

/**
 * Adapts a PaymentFlowProvider to AccessoryUpdateCheckWorkflowFactory so it can be handed out
 * through a provider.
 */
public final class PaymentFlowFactoryImpl implements AccessoryUpdateCheckWorkflowFactory {
    private final PaymentFlowProvider delegate;

    PaymentFlowFactoryImpl(PaymentFlowProvider delegate) {
        this.delegate = delegate;
    }

    @Override
    public AccessoryUpdateCheckWorkflow create(AbstractWhitelistProvider operator, AbstractPaymentAccessory accessory) {
        return delegate.create(operator, accessory);
    }

    /**
     * The factory is built once and wrapped in a Dagger instance factory, so each get on the
     * returned Provider hands back that same instance.
     */
    public static javax.inject.Provider provider(PaymentFlowProvider delegate) {
        return dagger.internal.InstanceFactory.create(new PaymentFlowFactoryImpl(delegate));
    }
}
