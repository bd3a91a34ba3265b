/*
 * Supplies the AbstractImageHelper from a PlatformToolkit. get() casts the stored Provider's value
 * to PlatformToolkit and passes it to the static provideImageHelper, which can also be called
 * directly.
 */
package io.mpos.shared.provider;

import javax.inject.Provider;

import io.mpos.platform.AbstractImageHelper;
import io.mpos.platform.PlatformToolkit;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the image helper. Each get() reads the PlatformToolkit from Provider anew and
 * delegates to DefaultProviderModule.Companion; nothing is cached here.
 */
public final class DefaultProviderModule_Companion_ProvideImageHelperFactory implements Factory {
  private final Provider platformKitProvider;

  public DefaultProviderModule_Companion_ProvideImageHelperFactory(
      Provider platformKitProvider) {
    this.platformKitProvider = platformKitProvider;
  }

  @Override
  public AbstractImageHelper get() {
    return provideImageHelper((PlatformToolkit) platformKitProvider.get());
  }

  public static DefaultProviderModule_Companion_ProvideImageHelperFactory create(
      Provider platformKitProvider) {
    return new DefaultProviderModule_Companion_ProvideImageHelperFactory(platformKitProvider);
  }

  public static AbstractImageHelper provideImageHelper(PlatformToolkit platformKit) {
    // checkNotNullFromProvides turns a null result from the module into a NullPointerException, so
    // callers never receive a null image helper.
    return (AbstractImageHelper) Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideImageHelper(platformKit));
  }
}
