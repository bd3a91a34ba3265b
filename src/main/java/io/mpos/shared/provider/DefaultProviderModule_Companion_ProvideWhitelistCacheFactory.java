package io.mpos.shared.provider;

import providers.Provider2;

import io.mpos.shared.cache.WhitelistCache;

import v2.Preconditions;
import v2.Supplier;

/**
 * Supplies the WhitelistCache derived from a DefaultProvider. The module result passes through
 * checkNotNull.
 */
public final class DefaultProviderModule_Companion_ProvideWhitelistCacheFactory implements Supplier {
  private final Provider2 defaultProvider;

  /**
   * Asks defaultProvider again on each call. A wrong type throws ClassCastException at the cast.
   */
  @Override
  public WhitelistCache get() {
    return provideWhitelistCache((DefaultProvider) defaultProvider.get());
  }

  public DefaultProviderModule_Companion_ProvideWhitelistCacheFactory(
      Provider2 defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  public static DefaultProviderModule_Companion_ProvideWhitelistCacheFactory create(
      Provider2 defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideWhitelistCacheFactory(defaultProvider);
  }

  public static WhitelistCache provideWhitelistCache(DefaultProvider defaultProvider) {
    return Preconditions.checkNotNull(DefaultProviderModule.Companion.provideWhitelistCache(defaultProvider));
  }
}
