/*
 * Produces an AbstractWhitelistProvider by taking the DefaultProvider yielded by the wrapped
 * Provider and handing it to the module's companion, which builds the result.
 */
package io.mpos.shared.provider;

import javax.inject.Provider;

import io.mpos.core.common.obfuscated.AbstractWhitelistProvider;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class DefaultProviderModule_Companion_ProvideOfflineAccessoryProcessorFactory implements Factory {
  private final Provider defaultProvider;

  @Override
  public AbstractWhitelistProvider get() {
    // The field is an untyped Provider, so a value that is not a DefaultProvider fails here with
    // ClassCastException. The Provider is asked on every call, so whether one DefaultProvider is
    // reused depends on it.
    return provideOfflineAccessoryProcessor((DefaultProvider) defaultProvider.get());
  }

  public DefaultProviderModule_Companion_ProvideOfflineAccessoryProcessorFactory(
      Provider defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  public static DefaultProviderModule_Companion_ProvideOfflineAccessoryProcessorFactory create(
      Provider defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideOfflineAccessoryProcessorFactory(defaultProvider);
  }

  public static AbstractWhitelistProvider provideOfflineAccessoryProcessor(
      DefaultProvider defaultProvider) {
    // A null from the companion becomes a NullPointerException here rather than reaching the
    // consumer.
    return Preconditions.checkNotNull(DefaultProviderModule.Companion.provideOfflineAccessoryProcessor(defaultProvider));
  }
}
