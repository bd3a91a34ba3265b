/*
 * Wires the singleton FeatureToggleManagerProvider from the SDK build type, the backend API, a
 * platform Storage and both memory caches from CachesModule. FeatureToggleManagerModule later
 * calls this provider, once per provider scope, to get a manager for one merchant.
 */
package io.mpos.shared.provider.di.module

import dagger.Module
import dagger.Provides
import io.mpos.backend.api.SdkBackendApi
import io.mpos.cache.CacheableMerchantSecret
import io.mpos.cache.MemoryCache
import io.mpos.core.common.obfuscated.FeatureToggleManagerProviderImpl
import io.mpos.featuretoggles.FeatureToggle
import io.mpos.featuretoggles.FeatureToggleManagerProvider
import io.mpos.featuretoggles.Storage
import io.mpos.shared.helper.SdkBuildType
import javax.inject.Singleton

@Module
open class FeatureToggleManagerProviderModule {
    @Singleton
    @Provides
    open fun provideFeatureToggleManagerProvider(
        merchantMemCache: MemoryCache<String, CacheableMerchantSecret>,
        overrideMemCache: MemoryCache<FeatureToggle, Boolean>,
        sdkBuildType: SdkBuildType,
        backendApi: SdkBackendApi,
        storage: Storage,
    ): FeatureToggleManagerProvider =
        FeatureToggleManagerProviderImpl(
            merchantMemCache = merchantMemCache,
            storage = storage,
            backendApi = backendApi,
            sdkBuildType = sdkBuildType,
            overrideMemCache = overrideMemCache,
        )

    @Singleton
    @Provides
    open fun storage(): Storage {
        TODO("Provide native platform implementation")
    }
}
