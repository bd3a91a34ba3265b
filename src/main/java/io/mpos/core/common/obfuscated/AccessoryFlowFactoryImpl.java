/*
 * Forwards each create call unchanged to the wrapped OfflineProcessorProvider. The static provider
 * method wraps one new instance in a Dagger InstanceFactory, so every get on that provider returns
 * the same object.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;

/**
 * Adapts an OfflineProcessorProvider to AccessoryStrategyFactory so it can be handed out through a
 * provider.
 */
public final class AccessoryFlowFactoryImpl implements AccessoryStrategyFactory {
    private final OfflineProcessorProvider delegate;

    /**
     * Package-private, so code outside this package obtains instances through provider.
     */
    AccessoryFlowFactoryImpl(OfflineProcessorProvider delegate) {
        this.delegate = delegate;
    }

    @Override
    public OfflineAccessoryUpdateCheckWorkflow create(AbstractPaymentAccessory accessory) {
        return delegate.create(accessory);
    }

    public static javax.inject.Provider provider(OfflineProcessorProvider delegate) {
        return dagger.internal.InstanceFactory.create(new AccessoryFlowFactoryImpl(delegate));
    }
}
