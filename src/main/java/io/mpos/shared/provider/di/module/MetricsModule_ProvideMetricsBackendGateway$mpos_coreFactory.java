/*
 * Builds a MetricsBackendGateway for the Dagger graph from an SdkBackendApi and an in-memory cache
 * of CacheableMerchantSecret values keyed by String. get() resolves both providers and passes them
 * to the static provide method, which delegates to MetricsModule and throws if the module returns
 * null.
 */
package io.mpos.shared.provider.di.module;

import javax.inject.Provider;

import io.mpos.backend.api.SdkBackendApi;
import io.mpos.cache.CacheableMerchantSecret;
import io.mpos.cache.MemoryCache;
import io.mpos.core.common.obfuscated.MetricsBackendGateway;

import dagger.internal.Preconditions;
import dagger.internal.Factory;

public final class MetricsModule_ProvideMetricsBackendGateway$mpos_coreFactory implements Factory<MetricsBackendGateway> {
  private final MetricsModule module;

  private final Provider<SdkBackendApi> sdkBackendApiProvider;

  /**
   * The cache is keyed by String and holds merchant secrets; it goes straight to the module
   * without being read here.
   */
  private final Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider;

  public MetricsModule_ProvideMetricsBackendGateway$mpos_coreFactory(MetricsModule module,
      Provider<SdkBackendApi> sdkBackendApiProvider,
      Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider) {
    this.module = module;
    this.sdkBackendApiProvider = sdkBackendApiProvider;
    this.merchantMemCacheProvider = merchantMemCacheProvider;
  }

  @Override
  public MetricsBackendGateway get() {
    // The providers are resolved in argument order, backend API first and then the cache, on every
    // call; no instance is retained.
    return provideMetricsBackendGateway$mpos_core(module, sdkBackendApiProvider.get(), merchantMemCacheProvider.get());
  }

  public static MetricsModule_ProvideMetricsBackendGateway$mpos_coreFactory create(
      MetricsModule module, Provider<SdkBackendApi> sdkBackendApiProvider,
      Provider<MemoryCache<String, CacheableMerchantSecret>> merchantMemCacheProvider) {
    return new MetricsModule_ProvideMetricsBackendGateway$mpos_coreFactory(module, sdkBackendApiProvider, merchantMemCacheProvider);
  }

  public static MetricsBackendGateway provideMetricsBackendGateway$mpos_core(MetricsModule instance,
      SdkBackendApi sdkBackendApi, MemoryCache<String, CacheableMerchantSecret> merchantMemCache) {
    // A null return from the module raises NullPointerException here.
    return Preconditions.checkNotNull(instance.provideMetricsBackendGateway$mpos_core(sdkBackendApi, merchantMemCache));
  }
}
