/*
 * Assembles a FeatureToggleManagerProvider from five inputs: the merchant secret memory cache, the
 * feature toggle override memory cache, the SDK build type, the SdkBackendApi and a Storage. get()
 * resolves each provider in that fixed order and passes the values by position to
 * FeatureToggleManagerProviderModule.provideFeatureToggleManagerProvider. The two caches and the
 * storage match the types supplied by the CachesModule factories and by this module's storage
 * factory.
 */
package io.mpos.shared.provider.di.module;

import javax.inject.Provider;

import io.mpos.backend.api.SdkBackendApi;
import io.mpos.cache.CacheableMerchantSecret;
import io.mpos.cache.MemoryCache;
import io.mpos.featuretoggles.FeatureToggle;
import io.mpos.featuretoggles.FeatureToggleManagerProvider;
import io.mpos.featuretoggles.Storage;
import io.mpos.shared.helper.SdkBuildType;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class FeatureToggleManagerProviderModule_ProvideFeatureToggleManagerProviderFactory implements Factory<FeatureToggleManagerProvider> {
  private final FeatureToggleManagerProviderModule module;

  /**
   * Both caches are MemoryCache and differ only in type parameters (String to
   * CacheableMerchantSecret here, FeatureToggle to Boolean in the next field), which keeps them
   * from being passed in each other's place.
   */
  private final Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider;

  private final Provider<MemoryCache<FeatureToggle, Boolean>> overrideMemCacheProvider;

  private final Provider<SdkBuildType> sdkBuildTypeProvider;

  private final Provider<SdkBackendApi> backendApiProvider;

  private final Provider<Storage> storageProvider;

  public FeatureToggleManagerProviderModule_ProvideFeatureToggleManagerProviderFactory(
      FeatureToggleManagerProviderModule module,
      Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider,
      Provider<MemoryCache<FeatureToggle, Boolean>> overrideMemCacheProvider,
      Provider<SdkBuildType> sdkBuildTypeProvider, Provider<SdkBackendApi> backendApiProvider,
      Provider<Storage> storageProvider) {
    this.module = module;
    this.merchantMemCacheProvider = merchantMemCacheProvider;
    this.overrideMemCacheProvider = overrideMemCacheProvider;
    this.sdkBuildTypeProvider = sdkBuildTypeProvider;
    this.backendApiProvider = backendApiProvider;
    this.storageProvider = storageProvider;
  }

  @Override
  public FeatureToggleManagerProvider get() {
    // Providers are resolved left to right in parameter order, so one that throws stops the later
    // ones from being called at all.
    return provideFeatureToggleManagerProvider(module, merchantMemCacheProvider.get(), overrideMemCacheProvider.get(), sdkBuildTypeProvider.get(), backendApiProvider.get(), storageProvider.get());
  }

  public static FeatureToggleManagerProviderModule_ProvideFeatureToggleManagerProviderFactory create(
      FeatureToggleManagerProviderModule module,
      Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider,
      Provider<MemoryCache<FeatureToggle, Boolean>> overrideMemCacheProvider,
      Provider<SdkBuildType> sdkBuildTypeProvider, Provider<SdkBackendApi> backendApiProvider,
      Provider<Storage> storageProvider) {
    return new FeatureToggleManagerProviderModule_ProvideFeatureToggleManagerProviderFactory(module, merchantMemCacheProvider, overrideMemCacheProvider, sdkBuildTypeProvider, backendApiProvider, storageProvider);
  }

  public static FeatureToggleManagerProvider provideFeatureToggleManagerProvider(
      FeatureToggleManagerProviderModule module,
      MemoryCache<String, CacheableMerchantSecret> merchantSecretMemCache,
      MemoryCache<FeatureToggle, Boolean> featureToggleOverrideMemCache,
      SdkBuildType sdkBuildType, SdkBackendApi backendApi, Storage storage) {
    // The parameter names differ from the field names but carry the same values in the same
    // positions; a null result throws NullPointerException.
    return Preconditions.checkNotNull(module.provideFeatureToggleManagerProvider(merchantSecretMemCache, featureToggleOverrideMemCache, sdkBuildType, backendApi, storage));
  }
}
