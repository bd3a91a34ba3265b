/*
 * Supplies DefaultJwtTokenRepository instances to Dagger. Each get() asks the held Provider for a
 * DeviceInformation and passes it to newInstance, which builds a new repository. create is a
 * static shortcut for the constructor.
 */
package io.mpos.network.jwt;

import javax.inject.Provider;

import io.mpos.platform.DeviceInformation;

import dagger.internal.Factory;

public final class DefaultJwtTokenRepository_Factory implements Factory {
    private final Provider deviceInformationProvider;

    @Override
    public DefaultJwtTokenRepository get() {
        // The raw Provider returns Object, hence the cast. A new repository is built on every
        // call, with no caching here.
        return newInstance((DeviceInformation) this.deviceInformationProvider.get());
    }

    public DefaultJwtTokenRepository_Factory(Provider provider2) {
        this.deviceInformationProvider = provider2;
    }

    public static DefaultJwtTokenRepository_Factory create(Provider provider2) {
        return new DefaultJwtTokenRepository_Factory(provider2);
    }

    public static DefaultJwtTokenRepository newInstance(DeviceInformation deviceInformation) {
        return new DefaultJwtTokenRepository(deviceInformation);
    }
}
