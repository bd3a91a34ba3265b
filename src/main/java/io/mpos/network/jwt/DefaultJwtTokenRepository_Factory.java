package io.mpos.network.jwt;

import ProviderHolder.Provider2;

import io.mpos.platform.DeviceInformation;

import ProviderFactories.Supplier;

/**
 * Each get() asks the provider again and builds a new DefaultJwtTokenRepository, so instances are
 * not shared.
 */
public final class DefaultJwtTokenRepository_Factory implements Supplier {
    private final Provider2 deviceInformationProvider;

    @Override
    public DefaultJwtTokenRepository get() {
        // The cast fails with ClassCastException if the provider yields something other than
        // DeviceInformation.
        return newInstance((DeviceInformation) this.deviceInformationProvider.get());
    }

    public DefaultJwtTokenRepository_Factory(Provider2 provider2) {
        this.deviceInformationProvider = provider2;
    }

    public static DefaultJwtTokenRepository_Factory create(Provider2 provider2) {
        return new DefaultJwtTokenRepository_Factory(provider2);
    }

    public static DefaultJwtTokenRepository newInstance(DeviceInformation deviceInformation) {
        return new DefaultJwtTokenRepository(deviceInformation);
    }
}
