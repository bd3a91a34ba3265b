/*
 * Adapts the account processor to the ProviderGatewayFactory interface and offers it as a Dagger
 * provider.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.provider.ProviderMode;

/**
 * Hands out account gateways per provider mode through a PayworksAccountProcessor.
 */
public final class PayworksAccountProcessorFactory implements ProviderGatewayFactory {
    private final PayworksAccountProcessor delegate;

    /**
     * Package-private, so code outside the package obtains an instance through create.
     */
    PayworksAccountProcessorFactory(PayworksAccountProcessor delegate) {
        this.delegate = delegate;
    }

    @Override
    public ProviderGateway createGateway(ProviderMode providerMode) {
        return delegate.get(providerMode);
    }

    /**
     * InstanceFactory holds the one factory built here and returns that same instance from every
     * get.
     */
    public static javax.inject.Provider create(PayworksAccountProcessor delegate) {
        return dagger.internal.InstanceFactory.create(new PayworksAccountProcessorFactory(delegate));
    }
}
