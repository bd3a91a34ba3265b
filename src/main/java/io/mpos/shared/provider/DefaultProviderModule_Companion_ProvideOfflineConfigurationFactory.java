/*
 * Produces the OfflineConfiguration by passing the DefaultProvider from the wrapped Provider to
 * the module's companion and null-checking what comes back.
 */
package io.mpos.shared.provider;

import javax.inject.Provider;

import io.mpos.shared.provider.configuration.OfflineConfiguration;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class DefaultProviderModule_Companion_ProvideOfflineConfigurationFactory implements Factory {
  private final Provider defaultProvider;

  @Override
  public OfflineConfiguration get() {
    // The Provider is consulted on each call and its value is cast, so anything other than a
    // DefaultProvider throws ClassCastException.
    return provideOfflineConfiguration((DefaultProvider) defaultProvider.get());
  }

  public DefaultProviderModule_Companion_ProvideOfflineConfigurationFactory(
      Provider defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  public static DefaultProviderModule_Companion_ProvideOfflineConfigurationFactory create(
      Provider defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideOfflineConfigurationFactory(defaultProvider);
  }

  public static OfflineConfiguration provideOfflineConfiguration(
      DefaultProvider defaultProvider) {
    // A null OfflineConfiguration from the companion throws NullPointerException instead of being
    // returned.
    return Preconditions.checkNotNull(DefaultProviderModule.Companion.provideOfflineConfiguration(defaultProvider));
  }
}
