/*
 * Builds an account gateway for a given provider mode from three injected javax.inject providers,
 * casting their untyped results to the gateway's dependency types.
 */
package io.mpos.core.common.obfuscated;

import javax.inject.Provider;

import io.mpos.platform.AssetsLoader;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;

/**
 * Builds PayworksAccountGateway instances. Device information, assets loader and HTTP service come
 * from providers; the caller supplies the provider mode.
 */
public final class PayworksAccountProcessor {
    /**
     * The providers are kept rather than their values, so each get call asks them again. Whether
     * two gateways share a device information, assets loader or HTTP wrapper depends on what the
     * providers return.
     */
    private final Provider deviceInformationProvider;
    private final Provider assetsLoaderProvider;
    private final Provider httpServiceWrapperProvider;

    public PayworksAccountProcessor(Provider deviceInformationProvider, Provider assetsLoaderProvider,
                                    Provider httpServiceWrapperProvider) {
        this.deviceInformationProvider = deviceInformationProvider;
        this.assetsLoaderProvider = assetsLoaderProvider;
        this.httpServiceWrapperProvider = httpServiceWrapperProvider;
    }

    /**
     * Returns a new gateway on every call; a provider that hands out an object of another type
     * makes the cast throw ClassCastException.
     */
    public ProviderGateway get(ProviderMode providerMode) {
        return new PayworksAccountGateway(providerMode, (DeviceInformation) deviceInformationProvider.get(),
                (AssetsLoader) assetsLoaderProvider.get(), (HttpServiceWrapper) httpServiceWrapperProvider.get());
    }

    /**
     * Static counterpart of the constructor, taking the same three providers.
     */
    public static PayworksAccountProcessor create(Provider deviceInformationProvider, Provider assetsLoaderProvider,
                                                  Provider httpServiceWrapperProvider) {
        return new PayworksAccountProcessor(deviceInformationProvider, assetsLoaderProvider, httpServiceWrapperProvider);
    }
}
