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
public final class DeviceMetricModifier_Factory implements Supplier {
  private final Provider2 deviceInformationProvider;

  private final Provider2 contextProvider;

  // Only stores the providers; neither is called before get().
  public DeviceMetricModifier_Factory(Provider2 deviceInformationProvider,
      Provider2 contextProvider) {
    this.deviceInformationProvider = deviceInformationProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public DeviceMetricModifier get() {
    // Device information stays wrapped and unresolved, but the Context is fetched and cast now; a
    // non-Context binding throws ClassCastException here.
    return newInstance(LazyProviders.lazy(deviceInformationProvider), (Context) contextProvider.get());
  }

  public static DeviceMetricModifier_Factory create(
      Provider2 deviceInformationProvider, Provider2 contextProvider) {
    return new DeviceMetricModifier_Factory(deviceInformationProvider, contextProvider);
  }

  public static DeviceMetricModifier newInstance(Lazy deviceInformation,
      Context context) {
    return new DeviceMetricModifier(deviceInformation, context);
  }
}
