/*
 * Hands out one FeatureToggleManager per merchant ID and provider mode, and keeps each one in an
 * in-memory cache. On a cache miss it wraps the injected storage and backend API in a storage
 * gateway and a server gateway. It seeds a FeatureToggleState from the toggles already stored for
 * that merchant and mode, then builds the feature and manager on top of it. The new manager syncs
 * for the same merchant and mode, is wrapped in DebugFeatureToggleManager in debug builds, and is
 * then cached.
 */
package io.mpos.core.common.obfuscated

import io.mpos.backend.api.SdkBackendApi
import io.mpos.cache.CacheableMerchantSecret
import io.mpos.cache.MemoryCache
import io.mpos.cache.memoryCache
import io.mpos.featuretoggles.FeatureToggle
import io.mpos.featuretoggles.FeatureToggleManager
import io.mpos.featuretoggles.FeatureToggleManagerProvider
import io.mpos.featuretoggles.Storage
import io.mpos.featureScope
import io.mpos.gatewayScope
import io.mpos.provider.ProviderMode
import io.mpos.shared.helper.SdkBuildType
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.plus

internal class FeatureToggleManagerProviderImpl(
    private val merchantMemCache: MemoryCache<String, CacheableMerchantSecret>,
    private val storage: Storage,
    private val backendApi: SdkBackendApi,
    private val sdkBuildType: SdkBuildType,
    private val overrideMemCache: MemoryCache<FeatureToggle, Boolean>,
) : FeatureToggleManagerProvider {
    /**
     * Keyed by the merchant ID and provider mode pair, so one merchant gets a separate manager for
     * each mode. Values are the managers exactly as provide returns them, including any debug
     * wrapper.
     */
    private val managerCache = memoryCache<Pair<String, ProviderMode>, FeatureToggleManager>(
        tag = "FTM-MemCache",
        scope = featureScope
    )

    override suspend fun provide(merchantId: String, providerMode: ProviderMode): FeatureToggleManager {
        val managerCacheKey = Pair(merchantId, providerMode)
        // The also block runs after both branches of the elvis, so a cache hit also writes the
        // existing manager back under its own key.
        return managerCache.getSafe(
            key = managerCacheKey
        ) ?: run {
            val featureToggleStorage = FeatureToggleStorage(
                storage = storage,
            )
            val storageGateway = StorageGateway(
                storage = featureToggleStorage,
                storageScope = gatewayScope + CoroutineName("StorageGateway")
            )

            val serverGateway = FeatureToggleServerGateway(
                merchantSecretCache = merchantMemCache,
                backendApi = backendApi,
                gatewayScope = gatewayScope + CoroutineName("ServerGateway")
            )

            // Loaded before the feature is built, so the new state starts from the toggles stored
            // for this merchant and mode.
            val snapshot = featureToggleStorage.loadFeatureToggles(
                merchantId = merchantId,
                providerMode = providerMode
            )
            val featureToggleState = FeatureToggleState(
                featureToggles = snapshot,
            )
            val featureToggleScope = featureScope + CoroutineName("FeatureToggle")
            val featureToggleFeature = FeatureToggleFeature(
                state = featureToggleState,
                storageGateway = storageGateway,
                serverGateway = serverGateway,
                featureScope = featureToggleScope
            )

            FeatureToggleManagerImpl(
                feature = featureToggleFeature
            ).apply {
                // sync is called on the plain release manager, before the debug wrapper is added
                // and before the manager is cached.
                sync(
                    merchantId = merchantId,
                    providerMode = providerMode
                )
            }.run {
                // Debug builds wrap the release manager together with overrideMemCache; release
                // builds return the plain manager.
                if (sdkBuildType.isDebugBuild)
                    DebugFeatureToggleManager(
                        featureToggleManagerRelease = this,
                        overrideMemCache = overrideMemCache
                    )
                else
                    this
            }
        }.also { manager ->
            managerCache.putSafe(
                key = managerCacheKey,
                value = manager
            )
        }
    }
}
