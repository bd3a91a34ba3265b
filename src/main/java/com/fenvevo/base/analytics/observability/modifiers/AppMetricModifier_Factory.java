package com.fenvevo.base.analytics.observability.modifiers;

import ProviderHolder.Provider2;

import ProviderFactories.LazyProviders;
import ProviderFactories.Supplier;

import LazyValues.Lazy;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppMetricModifier_Factory implements Supplier {
  private final Provider2 deviceInformationProvider;

  public AppMetricModifier_Factory(Provider2 deviceInformationProvider) {
    this.deviceInformationProvider = deviceInformationProvider;
  }

  @Override
  public AppMetricModifier get() {
    // The device information provider is wrapped, not called, so nothing is resolved here; each
    // get() makes a new Lazy wrapper.
    return newInstance(LazyProviders.lazy(deviceInformationProvider));
  }

  public static AppMetricModifier_Factory create(
      Provider2 deviceInformationProvider) {
    return new AppMetricModifier_Factory(deviceInformationProvider);
  }

  public static AppMetricModifier newInstance(Lazy deviceInformation) {
    return new AppMetricModifier(deviceInformation);
  }
}
