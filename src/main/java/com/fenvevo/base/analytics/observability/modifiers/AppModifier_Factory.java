/*
 * Builds AppModifier objects for Dagger, passing each one the same device information Provider
 * captured at construction; get() creates a new modifier on every call and caches nothing.
 */
package com.fenvevo.base.analytics.observability.modifiers;

import javax.inject.Provider;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppModifier_Factory implements Factory {
  private final Provider deviceInformationProvider;

  public AppModifier_Factory(Provider deviceInformationProvider) {
    this.deviceInformationProvider = deviceInformationProvider;
  }

  @Override
  public AppModifier get() {
    // Device information is passed as its provider, unresolved, so building AppModifier never
    // calls the provider.
    return newInstance(deviceInformationProvider);
  }

  // Returns a new factory on every call; because it holds the caller's Provider, it cannot be one
  // shared instance like the dependency-free factories.
  public static AppModifier_Factory create(Provider deviceInformationProvider) {
    return new AppModifier_Factory(deviceInformationProvider);
  }

  public static AppModifier newInstance(Provider deviceInformation) {
    return new AppModifier(deviceInformation);
  }
}
