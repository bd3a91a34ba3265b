/*
 * Supplies the WhitelistCache that the module's companion derives from the DefaultProvider yielded
 * by the wrapped Provider.
 */
package io.mpos.shared.provider;

import javax.inject.Provider;

import io.mpos.shared.cache.WhitelistCache;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class DefaultProviderModule_Companion_ProvideWhitelistCacheFactory implements Factory {
  private final Provider defaultProvider;

  @Override
  public WhitelistCache get() {
    // Each call resolves the Provider and casts its value; anything but a DefaultProvider throws
    // ClassCastException.
    return provideWhitelistCache((DefaultProvider) defaultProvider.get());
  }

  public DefaultProviderModule_Companion_ProvideWhitelistCacheFactory(
      Provider defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  public static DefaultProviderModule_Companion_ProvideWhitelistCacheFactory create(
      Provider defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideWhitelistCacheFactory(defaultProvider);
  }

  public static WhitelistCache provideWhitelistCache(DefaultProvider defaultProvider) {
    // A null cache from the companion throws NullPointerException here instead of being returned.
    return Preconditions.checkNotNull(DefaultProviderModule.Companion.provideWhitelistCache(defaultProvider));
  }
}
