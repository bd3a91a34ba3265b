package com.fenvevo.base.analytics.observability.modifiers;

import ProviderHolder.Provider2;

import android.content.Context;

import ProviderFactories.LazyProviders;
import ProviderFactories.Supplier;

import LazyValues.Lazy;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DeviceModifier_Factory implements Supplier {
  private final Provider2 deviceInformationProvider;

  private final Provider2 contextProvider;

  public DeviceModifier_Factory(Provider2 deviceInformationProvider,
      Provider2 contextProvider) {
    this.deviceInformationProvider = deviceInformationProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public DeviceModifier get() {
    // Device information is passed wrapped and unresolved, while the Context is fetched and cast
    // immediately; a non-Context binding throws ClassCastException.
    return newInstance(LazyProviders.lazy(deviceInformationProvider), (Context) contextProvider.get());
  }

  public static DeviceModifier_Factory create(
      Provider2 deviceInformationProvider, Provider2 contextProvider) {
    return new DeviceModifier_Factory(deviceInformationProvider, contextProvider);
  }

  public static DeviceModifier newInstance(Lazy deviceInformation,
      Context context) {
    return new DeviceModifier(deviceInformation, context);
  }
}
