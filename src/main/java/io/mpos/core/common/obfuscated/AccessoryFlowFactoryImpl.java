package io.mpos.core.common.obfuscated;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;

/**
 * AccessoryStrategyFactory that hands each create to an OfflineProcessorProvider.
 */
public final class AccessoryFlowFactoryImpl implements AccessoryStrategyFactory {
    private final OfflineProcessorProvider delegate;

    AccessoryFlowFactoryImpl(OfflineProcessorProvider delegate) {
        this.delegate = delegate;
    }

    public static javax.inject.Provider provider(OfflineProcessorProvider delegate) {
        return dagger.internal.InstanceFactory.create(new AccessoryFlowFactoryImpl(delegate));
    }

    @Override
    public OfflineAccessoryUpdateCheckWorkflow create(AbstractPaymentAccessory accessory) {
        return delegate.create(accessory);
    }
}
