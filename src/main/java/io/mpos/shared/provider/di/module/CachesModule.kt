/*
 * Provides the two singleton in-memory caches, both tied to featureScope: one for feature toggle
 * values, whose form depends on the SDK build type, and one for merchant secrets keyed by string.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.cache.CacheableMerchantSecret
import io.mpos.cache.MemoryCache
import io.mpos.cache.memoryCache
import io.mpos.featuretoggles.FeatureToggle
import io.mpos.featureScope
import io.mpos.shared.helper.SdkBuildType
import javax.inject.Singleton

@Module
class CachesModule {
    @Singleton
    @Provides
    fun featureToggleOverrideMemCache(sdkBuildType: SdkBuildType): MemoryCache<FeatureToggle, Boolean> =
        if (sdkBuildType.isDebugBuild) {
            // Only debug builds get a memory cache created here, tagged for the override role.
            memoryCache(
                tag = "FT-OverrideMemCache",
                scope = featureScope,
            )
        } else {
            ReleaseFeatureTogglesManagerModule()
        }

    @Singleton
    @Provides
    fun merchantMemCache(): MemoryCache<String, CacheableMerchantSecret> =
        memoryCache(
            tag = "Merchant-Mem",
            scope = featureScope,
        )
}
