package com.fenvevo.base.analytics.observability.modifiers;

import ProviderHolder.Provider2;

import ProviderFactories.LazyProviders;
import ProviderFactories.Supplier;

import LazyValues.Lazy;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModifier_Factory implements Supplier {
  private final Provider2 deviceInformationProvider;

  public AppModifier_Factory(Provider2 deviceInformationProvider) {
    this.deviceInformationProvider = deviceInformationProvider;
  }

  @Override
  public AppModifier get() {
    // Device information is passed wrapped and unresolved, so building AppModifier never calls the
    // provider; each get() makes a new wrapper.
    return newInstance(LazyProviders.lazy(deviceInformationProvider));
  }

  public static AppModifier_Factory create(Provider2 deviceInformationProvider) {
    return new AppModifier_Factory(deviceInformationProvider);
  }

  public static AppModifier newInstance(Lazy deviceInformation) {
    return new AppModifier(deviceInformation);
  }
}
