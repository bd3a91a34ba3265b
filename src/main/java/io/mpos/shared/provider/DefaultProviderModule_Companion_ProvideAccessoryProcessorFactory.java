/*
 * Wires the accessory processor into the dependency graph. The constructor and create only store
 * the Provider. get() hands that Provider's current value to the static provideAccessoryProcessor,
 * which can also be called directly with a DefaultProvider.
 */
package io.mpos.shared.provider;

import javax.inject.Provider;

import io.mpos.core.common.obfuscated.AbstractWhitelistProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the accessory processor. Each get() reads the DefaultProvider from Provider anew
 * and asks DefaultProviderModule.Companion for the processor; nothing is cached here.
 */
public final class DefaultProviderModule_Companion_ProvideAccessoryProcessorFactory implements Factory {
  private final Provider defaultProvider;

  public DefaultProviderModule_Companion_ProvideAccessoryProcessorFactory(
      Provider defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  @Override
  public AbstractWhitelistProvider get() {
    // The Provider is raw, so its value is cast. Anything other than a DefaultProvider fails here
    // with ClassCastException.
    return provideAccessoryProcessor((DefaultProvider) defaultProvider.get());
  }

  public static DefaultProviderModule_Companion_ProvideAccessoryProcessorFactory create(
      Provider defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideAccessoryProcessorFactory(defaultProvider);
  }

  public static AbstractWhitelistProvider provideAccessoryProcessor(DefaultProvider defaultProvider) {
    // checkNotNullFromProvides throws NullPointerException when the module returns null, so a null
    // processor never leaves this factory.
    return (AbstractWhitelistProvider) Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideAccessoryProcessor(defaultProvider));
  }
}
