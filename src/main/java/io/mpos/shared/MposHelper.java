package io.mpos.shared;

import io.mpos.provider.Provider;
import io.mpos.provider.ProviderOptionsFactory;
import io.mpos.shared.provider.DefaultProviderOptionsFactory;

/**
 * Holds what the SDK shares process-wide: the factory for provider options and the provider the
 * integrator chose to share.
 */
public final class MposHelper {

    private static final ProviderOptionsFactory PROVIDER_OPTIONS_FACTORY = new DefaultProviderOptionsFactory();
    private static volatile Provider sSharedProvider;

    private MposHelper() {
    }

    public static ProviderOptionsFactory getProviderOptionsFactory() {
        return PROVIDER_OPTIONS_FACTORY;
    }

    public static Provider getSharedProvider() {
        return sSharedProvider;
    }

    public static void setSharedProvider(Provider provider) {
        sSharedProvider = provider;
    }

    public static void clearSharedProvider() {
        sSharedProvider = null;
    }
}
