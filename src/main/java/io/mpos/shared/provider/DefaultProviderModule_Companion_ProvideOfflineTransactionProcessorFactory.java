/*
 * Supplies an OfflineTransactionProcessor: get() resolves the DefaultProvider from the wrapped
 * Provider, and the static method passes it to the module's companion and rejects a null result.
 */
package io.mpos.shared.provider;

import javax.inject.Provider;

import io.mpos.shared.processors.OfflineTransactionProcessor;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class DefaultProviderModule_Companion_ProvideOfflineTransactionProcessorFactory implements Factory {
  private final Provider defaultProvider;

  @Override
  public OfflineTransactionProcessor get() {
    // The untyped Provider is asked again on every call, and its value must be a DefaultProvider
    // or the cast throws ClassCastException.
    return provideOfflineTransactionProcessor((DefaultProvider) defaultProvider.get());
  }

  public DefaultProviderModule_Companion_ProvideOfflineTransactionProcessorFactory(
      Provider defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  public static DefaultProviderModule_Companion_ProvideOfflineTransactionProcessorFactory create(
      Provider defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideOfflineTransactionProcessorFactory(defaultProvider);
  }

  public static OfflineTransactionProcessor provideOfflineTransactionProcessor(
      DefaultProvider defaultProvider) {
    // Being static, this can be called with a DefaultProvider already in hand. A null from the
    // companion throws NullPointerException.
    return Preconditions.checkNotNull(DefaultProviderModule.Companion.provideOfflineTransactionProcessor(defaultProvider));
  }
}
