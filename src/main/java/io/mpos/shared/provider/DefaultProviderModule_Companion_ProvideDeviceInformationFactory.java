/*
 * Supplies DeviceInformation from a PlatformToolkit. The constructor and create keep the Provider,
 * and get() casts that Provider's current value to PlatformToolkit before passing it to the static
 * provideDeviceInformation. That static method can also be used without a factory instance.
 */
package io.mpos.shared.provider;

import javax.inject.Provider;

import io.mpos.platform.DeviceInformation;
import io.mpos.platform.PlatformToolkit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for DeviceInformation. Each get() reads the PlatformToolkit from Provider anew and
 * delegates to DefaultProviderModule.Companion; nothing is cached here.
 */
public final class DefaultProviderModule_Companion_ProvideDeviceInformationFactory implements Factory {
  private final Provider platformKitProvider;

  public DefaultProviderModule_Companion_ProvideDeviceInformationFactory(
      Provider platformKitProvider) {
    this.platformKitProvider = platformKitProvider;
  }

  @Override
  public DeviceInformation get() {
    return provideDeviceInformation((PlatformToolkit) platformKitProvider.get());
  }

  public static DefaultProviderModule_Companion_ProvideDeviceInformationFactory create(
      Provider platformKitProvider) {
    return new DefaultProviderModule_Companion_ProvideDeviceInformationFactory(platformKitProvider);
  }

  public static DeviceInformation provideDeviceInformation(PlatformToolkit platformKit) {
    // A null from DefaultProviderModule.Companion.provideDeviceInformation makes
    // checkNotNullFromProvides throw NullPointerException instead of returning null.
    return (DeviceInformation) Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideDeviceInformation(platformKit));
  }
}
