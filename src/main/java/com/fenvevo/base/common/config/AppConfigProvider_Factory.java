/*
 * Supplies AppConfigProvider objects, each built from a BuildConfiguration that get() reads from
 * buildConfigurationProvider and casts.
 */
package com.fenvevo.base.common.config;

import ProviderHolder.Provider2;

import ProviderFactories.Supplier;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppConfigProvider_Factory implements Supplier {
  private final Provider2 buildConfigurationProvider;

  public AppConfigProvider_Factory(Provider2 buildConfigurationProvider) {
    this.buildConfigurationProvider = buildConfigurationProvider;
  }

  @Override
  public AppConfigProvider get() {
    // The BuildConfiguration is looked up on every call and nothing is cached, so every get()
    // returns a distinct AppConfigProvider; a value of another type fails here with
    // ClassCastException.
    return newInstance((BuildConfiguration) buildConfigurationProvider.get());
  }

  public static AppConfigProvider_Factory create(
      Provider2 buildConfigurationProvider) {
    return new AppConfigProvider_Factory(buildConfigurationProvider);
  }

  public static AppConfigProvider newInstance(BuildConfiguration buildConfiguration) {
    return new AppConfigProvider(buildConfiguration);
  }
}
