package io.mpos.shared.provider;

import ProviderHolder.Provider2;

import io.mpos.core.common.obfuscated.AbstractWhitelistProvider;

import ProviderFactories.Supplier;
import ProviderFactories.Preconditions;

/**
 * Supplier for the accessory processor. Each get() reads the DefaultProvider from Provider2 anew
 * and asks DefaultProviderModule.Companion for the processor; nothing is cached here.
 */
public final class DefaultProviderModule_Companion_ProvideAccessoryProcessorFactory implements Supplier {
  private final Provider2 defaultProvider;

  public DefaultProviderModule_Companion_ProvideAccessoryProcessorFactory(
      Provider2 defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  @Override
  public AbstractWhitelistProvider get() {
    // The cast throws ClassCastException if the holder yields anything other than a
    // DefaultProvider.
    return provideAccessoryProcessor((DefaultProvider) defaultProvider.get());
  }

  public static DefaultProviderModule_Companion_ProvideAccessoryProcessorFactory create(
      Provider2 defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideAccessoryProcessorFactory(defaultProvider);
  }

  public static AbstractWhitelistProvider provideAccessoryProcessor(DefaultProvider defaultProvider) {
    return (AbstractWhitelistProvider) Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideAccessoryProcessor(defaultProvider));
  }
}
