/*
 * Supplies a ReceiptFactory2 by passing the DefaultProvider from the wrapped Provider to the
 * module's companion, which creates it.
 */
package io.mpos.shared.provider;

import javax.inject.Provider;

import io.mpos.core.common.obfuscated.ReceiptFactory2;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class DefaultProviderModule_Companion_ProvideReceiptFactoryFactory implements Factory {
  private final Provider defaultProvider;

  @Override
  public ReceiptFactory2 get() {
    // The Provider is resolved on each call; a value that is not a DefaultProvider throws
    // ClassCastException in the cast.
    return provideReceiptFactory((DefaultProvider) defaultProvider.get());
  }

  public DefaultProviderModule_Companion_ProvideReceiptFactoryFactory(
      Provider defaultProvider) {
    this.defaultProvider = defaultProvider;
  }

  public static DefaultProviderModule_Companion_ProvideReceiptFactoryFactory create(
      Provider defaultProvider) {
    return new DefaultProviderModule_Companion_ProvideReceiptFactoryFactory(defaultProvider);
  }

  public static ReceiptFactory2 provideReceiptFactory(DefaultProvider defaultProvider) {
    // A null from the companion ends in NullPointerException rather than a null ReceiptFactory2
    // reaching the consumer.
    return Preconditions.checkNotNull(DefaultProviderModule.Companion.provideReceiptFactory(defaultProvider));
  }
}
