package io.mpos.core.common.obfuscated;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;

/**
 * AccessoryUpdateCheckWorkflowFactory that hands each create to a PaymentFlowProvider.
 */
public final class PaymentFlowFactoryImpl implements AccessoryUpdateCheckWorkflowFactory {
    private final PaymentFlowProvider delegate;

    PaymentFlowFactoryImpl(PaymentFlowProvider delegate) {
        this.delegate = delegate;
    }

    public static javax.inject.Provider provider(PaymentFlowProvider delegate) {
        return dagger.internal.InstanceFactory.create(new PaymentFlowFactoryImpl(delegate));
    }

    @Override
    public AccessoryUpdateCheckWorkflow create(AbstractWhitelistProvider operator, AbstractPaymentAccessory accessory) {
        return delegate.create(operator, accessory);
    }
}
