/*
 * Builds DeviceMetricModifier objects for Dagger from two Providers: device information is
 * forwarded as a Provider, while the Context is resolved on every get(). Each get() therefore
 * calls contextProvider once and returns a new modifier.
 */
package com.fenvevo.base.analytics.observability.modifiers;

import javax.inject.Provider;

import android.content.Context;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DeviceMetricModifier_Factory implements Factory {
  private final Provider deviceInformationProvider;

  // Queried on each get() and never at construction; its value is cast to Context, and a null
  // value passes the cast.
  private final Provider contextProvider;

  public DeviceMetricModifier_Factory(Provider deviceInformationProvider,
      Provider contextProvider) {
    this.deviceInformationProvider = deviceInformationProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public DeviceMetricModifier get() {
    // Device information stays an unresolved provider, but the Context is fetched and cast now; a
    // non-Context binding throws ClassCastException here.
    return newInstance(deviceInformationProvider, (Context) contextProvider.get());
  }

  // Stores both Providers without calling them, so no binding is resolved until get().
  public static DeviceMetricModifier_Factory create(
      Provider deviceInformationProvider, Provider contextProvider) {
    return new DeviceMetricModifier_Factory(deviceInformationProvider, contextProvider);
  }

  public static DeviceMetricModifier newInstance(Provider deviceInformation,
      Context context) {
    return new DeviceMetricModifier(deviceInformation, context);
  }
}
