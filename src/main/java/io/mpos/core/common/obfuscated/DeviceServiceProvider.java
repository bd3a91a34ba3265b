/*
 * Supplies backend API objects for dependency injection. get delegates to createService, which
 * takes device information from its provider. It passes that, together with the info provider
 * still unresolved, to the static createService, which calls the constructor.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;

// Factory that builds a PayworksBackendApi from its providers.
public final class DeviceServiceProvider implements dagger.internal.Factory {
    private final javax.inject.Provider deviceInformationProvider;
    private final javax.inject.Provider infoProvider;

    /**
     * Builds a new PayworksBackendApi on every call, reading device information from its provider each
     * time.
     */
    public PayworksBackendApi createService() {
        return createService(this.infoProvider, (DeviceInformation) this.deviceInformationProvider.get());
    }

    /**
     * Static creation helper. Its argument order, info provider first, matches the constructor
     * rather than the order in which the fields are declared.
     */
    public static DeviceServiceProvider of(javax.inject.Provider infoProvider, javax.inject.Provider deviceInformationProvider) {
        return new DeviceServiceProvider(infoProvider, deviceInformationProvider);
    }

    public static PayworksBackendApi createService(javax.inject.Provider infoProvider, DeviceInformation deviceInformation) {
        return new PayworksBackendApi(infoProvider, deviceInformation);
    }

    public DeviceServiceProvider(javax.inject.Provider infoProvider, javax.inject.Provider deviceInformationProvider) {
        this.infoProvider = infoProvider;
        this.deviceInformationProvider = deviceInformationProvider;
    }

    @Override
    public Object get() {
        return createService();
    }
}
