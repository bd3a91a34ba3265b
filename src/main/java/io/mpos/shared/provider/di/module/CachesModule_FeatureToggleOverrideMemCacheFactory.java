/*
 * Supplies the in-memory cache of FeatureToggle-to-Boolean overrides, which the module builds from
 * the SdkBuildType. get() reads the build type from its provider first and then hands it to the
 * module. The feature toggle manager provider factory takes a cache of this same type as its
 * override cache.
 */
package io.mpos.shared.provider.di.module;

import javax.inject.Provider;

import io.mpos.cache.MemoryCache;
import io.mpos.featuretoggles.FeatureToggle;
import io.mpos.shared.helper.SdkBuildType;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CachesModule_FeatureToggleOverrideMemCacheFactory implements Factory<MemoryCache<FeatureToggle, Boolean>> {
  private final CachesModule module;

  /**
   * Resolved inside get(), never in the constructor, so the build type provider is not touched
   * until a cache is requested.
   */
  private final Provider<SdkBuildType> sdkBuildTypeProvider;

  public CachesModule_FeatureToggleOverrideMemCacheFactory(CachesModule module,
      Provider<SdkBuildType> sdkBuildTypeProvider) {
    this.module = module;
    this.sdkBuildTypeProvider = sdkBuildTypeProvider;
  }

  @Override
  public MemoryCache<FeatureToggle, Boolean> get() {
    return featureToggleOverrideMemCache(module, sdkBuildTypeProvider.get());
  }

  public static CachesModule_FeatureToggleOverrideMemCacheFactory create(CachesModule module,
      Provider<SdkBuildType> sdkBuildTypeProvider) {
    return new CachesModule_FeatureToggleOverrideMemCacheFactory(module, sdkBuildTypeProvider);
  }

  public static MemoryCache<FeatureToggle, Boolean> featureToggleOverrideMemCache(
      CachesModule module, SdkBuildType sdkBuildType) {
    // Fails with NullPointerException if the module returns null, so callers never receive a
    // missing cache.
    return Preconditions.checkNotNull(module.featureToggleOverrideMemCache(sdkBuildType));
  }
}
