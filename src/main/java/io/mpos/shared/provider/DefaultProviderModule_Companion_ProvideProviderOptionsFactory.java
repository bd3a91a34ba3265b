/*
 * Derives ProviderOptions from an io.mpos.provider.Provider by handing it to the module's
 * companion and null-checking the result.
 */
package io.mpos.shared.provider;


import io.mpos.provider.Provider;
import io.mpos.provider.ProviderOptions;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class DefaultProviderModule_Companion_ProvideProviderOptionsFactory implements Factory {
  /**
   * The field type is written as javax.inject.Provider in full because the simple name Provider is
   * imported here as io.mpos.provider.Provider. That imported type is what the cast in get() and
   * the parameter below refer to.
   */
  private final javax.inject.Provider providerProvider;

  @Override
  public ProviderOptions get() {
    return provideProviderOptions((Provider) providerProvider.get());
  }

  public DefaultProviderModule_Companion_ProvideProviderOptionsFactory(
      javax.inject.Provider providerProvider) {
    this.providerProvider = providerProvider;
  }

  public static DefaultProviderModule_Companion_ProvideProviderOptionsFactory create(
      javax.inject.Provider providerProvider) {
    return new DefaultProviderModule_Companion_ProvideProviderOptionsFactory(providerProvider);
  }

  public static ProviderOptions provideProviderOptions(Provider provider) {
    // A null ProviderOptions from the companion throws NullPointerException here.
    return Preconditions.checkNotNull(DefaultProviderModule.Companion.provideProviderOptions(provider));
  }
}
