package io.mpos.shared.provider;

import providers.Provider2;

import io.mpos.provider.Provider;
import io.mpos.provider.ProviderOptions;

import v2.Preconditions;
import v2.Supplier;

/**
 * Derives ProviderOptions from a Provider. ProvideProviderFactory in turn takes ProviderOptions as
 * one of its inputs to build a DefaultProvider.
 */
public final class DefaultProviderModule_Companion_ProvideProviderOptionsFactory implements Supplier {
  private final Provider2 providerProvider;

  /**
   * Asks providerProvider on every call. A value that is not a Provider fails the cast with
   * ClassCastException.
   */
  @Override
  public ProviderOptions get() {
    return provideProviderOptions((Provider) providerProvider.get());
  }

  public DefaultProviderModule_Companion_ProvideProviderOptionsFactory(
      Provider2 providerProvider) {
    this.providerProvider = providerProvider;
  }

  public static DefaultProviderModule_Companion_ProvideProviderOptionsFactory create(
      Provider2 providerProvider) {
    return new DefaultProviderModule_Companion_ProvideProviderOptionsFactory(providerProvider);
  }

  public static ProviderOptions provideProviderOptions(Provider provider) {
    return Preconditions.checkNotNull(DefaultProviderModule.Companion.provideProviderOptions(provider));
  }
}
