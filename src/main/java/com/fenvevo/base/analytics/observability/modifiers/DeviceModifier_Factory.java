/*
 * Builds DeviceModifier objects for Dagger; every get() reads one Context from contextProvider and
 * pairs it with the device information Provider to make a new modifier. The device information
 * Provider is passed on without being called.
 */
package com.fenvevo.base.analytics.observability.modifiers;

import javax.inject.Provider;

import android.content.Context;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class DeviceModifier_Factory implements Factory {
  private final Provider deviceInformationProvider;

  // Read once per get() and never at construction, so a Context lookup that fails only shows when
  // a modifier is requested.
  private final Provider contextProvider;

  public DeviceModifier_Factory(Provider deviceInformationProvider,
      Provider contextProvider) {
    this.deviceInformationProvider = deviceInformationProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public DeviceModifier get() {
    // Device information is passed as its provider, unresolved, while the Context is fetched and cast
    // immediately; a non-Context binding throws ClassCastException.
    return newInstance(deviceInformationProvider, (Context) contextProvider.get());
  }

  public static DeviceModifier_Factory create(
      Provider deviceInformationProvider, Provider contextProvider) {
    return new DeviceModifier_Factory(deviceInformationProvider, contextProvider);
  }

  public static DeviceModifier newInstance(Provider deviceInformation,
      Context context) {
    return new DeviceModifier(deviceInformation, context);
  }
}
