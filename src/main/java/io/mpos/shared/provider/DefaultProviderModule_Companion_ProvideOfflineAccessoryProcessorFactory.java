package io.mpos.shared.provider;

import providers.Provider2;

import io.mpos.core.common.obfuscated.AbstractWhitelistProvider;

import v2.Preconditions;
import v2.Supplier;

/**
 * Supplies the AbstractWhitelistProvider that the module derives from a DefaultProvider. The
 * result passes through checkNotNull before it is returned.
 */
public final class DefaultProviderModule_Companion_ProvideOfflineAccessoryProcessorFactory implements Supplier {
  private final Provider2 defaultProvider;

  /**
   * Asks defaultProvider again on every call, because this class stores nothing. A value that is
   * not a DefaultProvider fails the cast with ClassCastException.
   */
  @Override
  public AbstractWhitelistProvider get() {
    return provideOfflineAccessoryProcessor((DefaultProvider) defaultProvider.get());
  }

  public DefaultProviderModule_Companion_ProvideOfflineAccessoryProcessorFactory(
      Provider2 defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  public static DefaultProviderModule_Companion_ProvideOfflineAccessoryProcessorFactory create(
      Provider2 defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideOfflineAccessoryProcessorFactory(defaultProvider);
  }

  public static AbstractWhitelistProvider provideOfflineAccessoryProcessor(
      DefaultProvider defaultProvider) {
    return Preconditions.checkNotNull(DefaultProviderModule.Companion.provideOfflineAccessoryProcessor(defaultProvider));
  }
}
