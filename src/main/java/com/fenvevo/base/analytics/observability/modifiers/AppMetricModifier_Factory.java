/*
 * Builds AppMetricModifier objects for Dagger from a device information Provider; create() makes a
 * new factory on every call, unlike the shared no-argument factories, and each get() returns a
 * fresh modifier.
 */
package com.fenvevo.base.analytics.observability.modifiers;

import javax.inject.Provider;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppMetricModifier_Factory implements Factory {
  // Held for the factory's lifetime, so every modifier this factory builds receives the same
  // Provider object.
  private final Provider deviceInformationProvider;

  public AppMetricModifier_Factory(Provider deviceInformationProvider) {
    this.deviceInformationProvider = deviceInformationProvider;
  }

  @Override
  public AppMetricModifier get() {
    // The device information provider is handed on, not called, so nothing is resolved here.
    return newInstance(deviceInformationProvider);
  }

  public static AppMetricModifier_Factory create(
      Provider deviceInformationProvider) {
    return new AppMetricModifier_Factory(deviceInformationProvider);
  }

  public static AppMetricModifier newInstance(Provider deviceInformation) {
    return new AppMetricModifier(deviceInformation);
  }
}
