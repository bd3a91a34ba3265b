/*
 * Produces the OnlineConfiguration from the DefaultProvider that the wrapped Provider yields, with
 * the module's companion doing the building.
 */
package io.mpos.shared.provider;

import javax.inject.Provider;

import io.mpos.shared.provider.configuration.OnlineConfiguration;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class DefaultProviderModule_Companion_ProvideOnlineConfigurationFactory implements Factory {
  private final Provider defaultProvider;

  @Override
  public OnlineConfiguration get() {
    // No caching happens here; each call resolves the Provider again and casts its value to
    // DefaultProvider.
    return provideOnlineConfiguration((DefaultProvider) defaultProvider.get());
  }

  public DefaultProviderModule_Companion_ProvideOnlineConfigurationFactory(
      Provider defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  public static DefaultProviderModule_Companion_ProvideOnlineConfigurationFactory create(
      Provider defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideOnlineConfigurationFactory(defaultProvider);
  }

  public static OnlineConfiguration provideOnlineConfiguration(
      DefaultProvider defaultProvider) {
    // The companion's result is null-checked, so a missing OnlineConfiguration fails as
    // NullPointerException at this point.
    return Preconditions.checkNotNull(DefaultProviderModule.Companion.provideOnlineConfiguration(defaultProvider));
  }
}
