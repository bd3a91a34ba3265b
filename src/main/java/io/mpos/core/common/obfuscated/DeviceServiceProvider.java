package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;

// Factory that builds a BackendApi from its providers.
public final class DeviceServiceProvider implements v2.c_2 {
    private final E2.a_2 deviceInformationProvider;
    private final E2.a_2 infoProvider;

    /**
     * Builds a new BackendApi on every call, reading device information from its provider each
     * time.
     */
    public BackendApi createService() {
        return createService(this.infoProvider, (DeviceInformation) this.deviceInformationProvider.get());
    }

    /**
     * Both arguments share one type, so swapping infoProvider and deviceInformationProvider
     * compiles but wires them wrongly.
     */
    public static DeviceServiceProvider of(E2.a_2 infoProvider, E2.a_2 deviceInformationProvider) {
        return new DeviceServiceProvider(infoProvider, deviceInformationProvider);
    }

    public static BackendApi createService(E2.a_2 infoProvider, DeviceInformation deviceInformation) {
        return new BackendApi(infoProvider, deviceInformation);
    }

    public DeviceServiceProvider(E2.a_2 infoProvider, E2.a_2 deviceInformationProvider) {
        this.infoProvider = infoProvider;
        this.deviceInformationProvider = deviceInformationProvider;
    }

    @Override
    public Object get() {
        return createService();
    }
}
