package io.mpos.shared.provider;

import ProviderHolder.Provider2;

import io.mpos.platform.DeviceInformation;
import io.mpos.platform.PlatformToolkit;

import ProviderFactories.Supplier;
import ProviderFactories.Preconditions;

/**
 * Supplier for DeviceInformation. Each get() reads the PlatformToolkit from Provider2 anew and
 * delegates to DefaultProviderModule.Companion; nothing is cached here.
 */
public final class DefaultProviderModule_Companion_ProvideDeviceInformationFactory implements Supplier {
  private final Provider2 platformKitProvider;

  public DefaultProviderModule_Companion_ProvideDeviceInformationFactory(
      Provider2 platformKitProvider) {
    this.platformKitProvider = platformKitProvider;
  }

  @Override
  public DeviceInformation get() {
    // The cast throws ClassCastException if the holder yields anything other than a
    // PlatformToolkit.
    return provideDeviceInformation((PlatformToolkit) platformKitProvider.get());
  }

  public static DefaultProviderModule_Companion_ProvideDeviceInformationFactory create(
      Provider2 platformKitProvider) {
    return new DefaultProviderModule_Companion_ProvideDeviceInformationFactory(platformKitProvider);
  }

  public static DeviceInformation provideDeviceInformation(PlatformToolkit platformKit) {
    return (DeviceInformation) Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideDeviceInformation(platformKit));
  }
}
