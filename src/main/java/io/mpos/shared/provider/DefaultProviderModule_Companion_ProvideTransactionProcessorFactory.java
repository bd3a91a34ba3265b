package io.mpos.shared.provider;

import providers.Provider2;

import io.mpos.shared.processors.OnlineTransactionProcessor;

import v2.Preconditions;
import v2.Supplier;

/**
 * Supplies the OnlineTransactionProcessor derived from a DefaultProvider. The module result is
 * passed through checkNotNull.
 */
public final class DefaultProviderModule_Companion_ProvideTransactionProcessorFactory implements Supplier {
  private final Provider2 defaultProvider;

  /**
   * Fetches the DefaultProvider on every call. A value of another type fails the cast with
   * ClassCastException.
   */
  @Override
  public OnlineTransactionProcessor get() {
    return provideTransactionProcessor((DefaultProvider) defaultProvider.get());
  }

  public DefaultProviderModule_Companion_ProvideTransactionProcessorFactory(
      Provider2 defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  public static DefaultProviderModule_Companion_ProvideTransactionProcessorFactory create(
      Provider2 defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideTransactionProcessorFactory(defaultProvider);
  }

  public static OnlineTransactionProcessor provideTransactionProcessor(
      DefaultProvider defaultProvider) {
    return Preconditions.checkNotNull(DefaultProviderModule.Companion.provideTransactionProcessor(defaultProvider));
  }
}
