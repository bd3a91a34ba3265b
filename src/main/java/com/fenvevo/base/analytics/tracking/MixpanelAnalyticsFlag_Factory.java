/*
 * Supplies MixpanelAnalyticsFlag objects, constructing each one from a RemoteConfig fetched from
 * the stored Provider2 during get().
 */
package com.fenvevo.base.analytics.tracking;

import ProviderHolder.Provider2;

import com.fenvevo.analyticskit.RemoteConfig;

import ProviderFactories.Supplier;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MixpanelAnalyticsFlag_Factory implements Supplier {
  private final Provider2 remoteConfigurationProvider;

  public MixpanelAnalyticsFlag_Factory(Provider2 remoteConfigurationProvider) {
    this.remoteConfigurationProvider = remoteConfigurationProvider;
  }

  @Override
  public MixpanelAnalyticsFlag get() {
    // Each call fetches and casts again, so repeated get() calls build flags over different
    // RemoteConfig values if the Provider2 returns different ones; a value of the wrong type
    // throws ClassCastException.
    return newInstance((RemoteConfig) remoteConfigurationProvider.get());
  }

  public static MixpanelAnalyticsFlag_Factory create(
      Provider2 remoteConfigurationProvider) {
    return new MixpanelAnalyticsFlag_Factory(remoteConfigurationProvider);
  }

  public static MixpanelAnalyticsFlag newInstance(RemoteConfig remoteConfiguration) {
    return new MixpanelAnalyticsFlag(remoteConfiguration);
  }
}
