package io.mpos.shared.provider;

import providers.Provider2;

import io.mpos.core.common.obfuscated.ReceiptFactory2;

import v2.Preconditions;
import v2.Supplier;

/**
 * Supplies the ReceiptFactory2 derived from a DefaultProvider. The module result passes through
 * checkNotNull.
 */
public final class DefaultProviderModule_Companion_ProvideReceiptFactoryFactory implements Supplier {
  private final Provider2 defaultProvider;

  /**
   * Fetches the DefaultProvider anew on each call. A wrong type throws ClassCastException at the
   * cast.
   */
  @Override
  public ReceiptFactory2 get() {
    return provideReceiptFactory((DefaultProvider) defaultProvider.get());
  }

  public DefaultProviderModule_Companion_ProvideReceiptFactoryFactory(
      Provider2 defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  public static DefaultProviderModule_Companion_ProvideReceiptFactoryFactory create(
      Provider2 defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideReceiptFactoryFactory(defaultProvider);
  }

  public static ReceiptFactory2 provideReceiptFactory(DefaultProvider defaultProvider) {
    return Preconditions.checkNotNull(DefaultProviderModule.Companion.provideReceiptFactory(defaultProvider));
  }
}
