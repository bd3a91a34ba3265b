/*
 * Supplies the in-memory cache from String keys to CacheableMerchantSecret values, taken straight
 * from CachesModule.merchantMemCache with no other inputs.
 */
package io.mpos.shared.provider.di.module;

import io.mpos.cache.CacheableMerchantSecret;
import io.mpos.cache.MemoryCache;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CachesModule_MerchantMemCacheFactory implements Factory<MemoryCache<String, CacheableMerchantSecret>> {
  private final CachesModule module;

  public CachesModule_MerchantMemCacheFactory(CachesModule module) {
    this.module = module;
  }

  @Override
  public MemoryCache<String, CacheableMerchantSecret> get() {
    return merchantMemCache(module);
  }

  public static CachesModule_MerchantMemCacheFactory create(CachesModule module) {
    return new CachesModule_MerchantMemCacheFactory(module);
  }

  public static MemoryCache<String, CacheableMerchantSecret> merchantMemCache(CachesModule module) {
    // Each call goes back to the module, so whether callers share one cache is decided there and
    // not here; a null throws NullPointerException.
    return Preconditions.checkNotNull(module.merchantMemCache());
  }
}
