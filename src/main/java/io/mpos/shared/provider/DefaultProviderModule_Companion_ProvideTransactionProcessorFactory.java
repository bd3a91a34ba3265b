/*
 * Provides the OnlineTransactionProcessor by feeding the DefaultProvider from the wrapped Provider
 * into the module's companion.
 */
package io.mpos.shared.provider;

import javax.inject.Provider;

import io.mpos.shared.processors.OnlineTransactionProcessor;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class DefaultProviderModule_Companion_ProvideTransactionProcessorFactory implements Factory {
  private final Provider defaultProvider;

  @Override
  public OnlineTransactionProcessor get() {
    // Nothing is cached here; each call resolves the Provider again and casts its value to
    // DefaultProvider.
    return provideTransactionProcessor((DefaultProvider) defaultProvider.get());
  }

  public DefaultProviderModule_Companion_ProvideTransactionProcessorFactory(
      Provider defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  public static DefaultProviderModule_Companion_ProvideTransactionProcessorFactory create(
      Provider defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideTransactionProcessorFactory(defaultProvider);
  }

  public static OnlineTransactionProcessor provideTransactionProcessor(
      DefaultProvider defaultProvider) {
    // Being static, this can be called directly with a DefaultProvider. A null processor from the
    // companion throws NullPointerException.
    return Preconditions.checkNotNull(DefaultProviderModule.Companion.provideTransactionProcessor(defaultProvider));
  }
}
