/*
 * Supplies RemoteConfigModifier objects, each built around the RemoteConfig that
 * remoteConfigProvider returns during that get() call.
 */
package com.fenvevo.base.analytics.observability.modifiers;

import ProviderHolder.Provider2;

import com.fenvevo.analyticskit.RemoteConfig;

import ProviderFactories.Supplier;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class RemoteConfigModifier_Factory implements Supplier {
  private final Provider2 remoteConfigProvider;

  public RemoteConfigModifier_Factory(Provider2 remoteConfigProvider) {
    this.remoteConfigProvider = remoteConfigProvider;
  }

  @Override
  public RemoteConfigModifier get() {
    // Because the lookup happens here and not in create(), each modifier gets whatever
    // RemoteConfig the Provider2 returns when it is built; a value of another type throws
    // ClassCastException.
    return newInstance((RemoteConfig) remoteConfigProvider.get());
  }

  public static RemoteConfigModifier_Factory create(Provider2 remoteConfigProvider) {
    return new RemoteConfigModifier_Factory(remoteConfigProvider);
  }

  public static RemoteConfigModifier newInstance(RemoteConfig remoteConfig) {
    return new RemoteConfigModifier(remoteConfig);
  }
}
