package io.mpos.shared.provider;

import ProviderHolder.Provider2;

import io.mpos.platform.AbstractImageHelper;
import io.mpos.platform.PlatformToolkit;

import ProviderFactories.Supplier;
import ProviderFactories.Preconditions;

/**
 * Supplier for the image helper. Each get() reads the PlatformToolkit from Provider2 anew and
 * delegates to DefaultProviderModule.Companion; nothing is cached here.
 */
public final class DefaultProviderModule_Companion_ProvideImageHelperFactory implements Supplier {
  private final Provider2 platformKitProvider;

  public DefaultProviderModule_Companion_ProvideImageHelperFactory(
      Provider2 platformKitProvider) {
    this.platformKitProvider = platformKitProvider;
  }

  @Override
  public AbstractImageHelper get() {
    // The cast throws ClassCastException if the holder yields anything other than a
    // PlatformToolkit.
    return provideImageHelper((PlatformToolkit) platformKitProvider.get());
  }

  public static DefaultProviderModule_Companion_ProvideImageHelperFactory create(
      Provider2 platformKitProvider) {
    return new DefaultProviderModule_Companion_ProvideImageHelperFactory(platformKitProvider);
  }

  public static AbstractImageHelper provideImageHelper(PlatformToolkit platformKit) {
    return (AbstractImageHelper) Preconditions.checkNotNullFromProvides(DefaultProviderModule.Companion.provideImageHelper(platformKit));
  }
}
