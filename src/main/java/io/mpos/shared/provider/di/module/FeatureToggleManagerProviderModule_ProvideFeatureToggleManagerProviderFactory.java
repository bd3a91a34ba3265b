package io.mpos.shared.provider.di.module;

import ProviderHolder.Provider2;

import io.mpos.backend.api.SdkBackendApi;
import io.mpos.cache.CacheableMerchantSecret;
import io.mpos.cache.MemoryCache;
import io.mpos.featuretoggles.FeatureToggle;
import io.mpos.featuretoggles.FeatureToggleManagerProvider;
import io.mpos.featuretoggles.Storage;
import io.mpos.shared.helper.SdkBuildType;

import ProviderFactories.Supplier;
import ProviderFactories.Preconditions;

/**
 * Supplies the FeatureToggleManagerProvider. It draws on the most dependencies of these factories:
 * two memory caches, the build type, the backend API and storage.
 */
public final class FeatureToggleManagerProviderModule_ProvideFeatureToggleManagerProviderFactory implements Supplier<FeatureToggleManagerProvider> {
  private final FeatureToggleManagerProviderModule module;

  /**
   * Merchant-secret cache keyed by String. It is distinct from the override cache below, which is
   * keyed by FeatureToggle with Boolean values.
   */
  private final Provider2<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider;

  private final Provider2<MemoryCache<FeatureToggle, Boolean>> overrideMemCacheProvider;

  private final Provider2<SdkBuildType> sdkBuildTypeProvider;

  private final Provider2<SdkBackendApi> backendApiProvider;

  private final Provider2<Storage> storageProvider;

  public FeatureToggleManagerProviderModule_ProvideFeatureToggleManagerProviderFactory(
      FeatureToggleManagerProviderModule module,
      Provider2<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider,
      Provider2<MemoryCache<FeatureToggle, Boolean>> overrideMemCacheProvider,
      Provider2<SdkBuildType> sdkBuildTypeProvider, Provider2<SdkBackendApi> backendApiProvider,
      Provider2<Storage> storageProvider) {
    this.module = module;
    this.merchantMemCacheProvider = merchantMemCacheProvider;
    this.overrideMemCacheProvider = overrideMemCacheProvider;
    this.sdkBuildTypeProvider = sdkBuildTypeProvider;
    this.backendApiProvider = backendApiProvider;
    this.storageProvider = storageProvider;
  }

  @Override
  public FeatureToggleManagerProvider get() {
    // All five providers are called on each get(), in argument order: merchant cache, override
    // cache, build type, backend API, storage. If any provider throws, the later ones are not
    // reached.
    return provideFeatureToggleManagerProvider(module, merchantMemCacheProvider.get(), overrideMemCacheProvider.get(), sdkBuildTypeProvider.get(), backendApiProvider.get(), storageProvider.get());
  }

  public static FeatureToggleManagerProviderModule_ProvideFeatureToggleManagerProviderFactory create(
      FeatureToggleManagerProviderModule module,
      Provider2<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider,
      Provider2<MemoryCache<FeatureToggle, Boolean>> overrideMemCacheProvider,
      Provider2<SdkBuildType> sdkBuildTypeProvider, Provider2<SdkBackendApi> backendApiProvider,
      Provider2<Storage> storageProvider) {
    return new FeatureToggleManagerProviderModule_ProvideFeatureToggleManagerProviderFactory(module, merchantMemCacheProvider, overrideMemCacheProvider, sdkBuildTypeProvider, backendApiProvider, storageProvider);
  }

  /**
   * Static form with resolved inputs. The two caches have different generic types, so passing them
   * in swapped order does not compile.
   */
  public static FeatureToggleManagerProvider provideFeatureToggleManagerProvider(
      FeatureToggleManagerProviderModule module,
      MemoryCache<String, CacheableMerchantSecret> merchantSecretMemCache,
      MemoryCache<FeatureToggle, Boolean> featureToggleOverrideMemCache,
      SdkBuildType sdkBuildType, SdkBackendApi backendApi, Storage storage) {
    // The module's result is checked with Preconditions.checkNotNull.
    return Preconditions.checkNotNull(module.provideFeatureToggleManagerProvider(merchantSecretMemCache, featureToggleOverrideMemCache, sdkBuildType, backendApi, storage));
  }
}
