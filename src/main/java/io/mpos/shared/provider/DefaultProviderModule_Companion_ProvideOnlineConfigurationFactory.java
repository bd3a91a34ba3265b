package io.mpos.shared.provider;

import providers.Provider2;

import io.mpos.shared.provider.configuration.OnlineConfiguration;

import v2.Preconditions;
import v2.Supplier;

/**
 * Supplies the OnlineConfiguration derived from a DefaultProvider. The module result passes
 * through checkNotNull.
 */
public final class DefaultProviderModule_Companion_ProvideOnlineConfigurationFactory implements Supplier {
  private final Provider2 defaultProvider;

  /**
   * Fetches the DefaultProvider on every call. A value of another type fails the cast with
   * ClassCastException.
   */
  @Override
  public OnlineConfiguration get() {
    return provideOnlineConfiguration((DefaultProvider) defaultProvider.get());
  }

  public DefaultProviderModule_Companion_ProvideOnlineConfigurationFactory(
      Provider2 defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  public static DefaultProviderModule_Companion_ProvideOnlineConfigurationFactory create(
      Provider2 defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideOnlineConfigurationFactory(defaultProvider);
  }

  public static OnlineConfiguration provideOnlineConfiguration(
      DefaultProvider defaultProvider) {
    return Preconditions.checkNotNull(DefaultProviderModule.Companion.provideOnlineConfiguration(defaultProvider));
  }
}
