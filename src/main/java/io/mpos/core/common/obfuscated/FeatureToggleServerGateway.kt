/*
 * Fetches a merchant's feature toggles from the backend and reports the outcome as a
 * FeatureToggleAction through the BaseGateway response path. For a SyncFeatureTogglesKey request,
 * it reads the merchant secret from the memory cache and sends the request with the merchant id
 * and provider mode. The success callback responds with the fetched toggles, and the other
 * callback responds with a no-change action.
 */
package io.mpos.core.common.obfuscated

import io.mpos.backend.api.MerchantCredentials
import io.mpos.backend.api.SdkBackendApi
import io.mpos.cache.CacheableMerchantSecret
import io.mpos.cache.MemoryCache
import io.mpos.feature.BaseGateway
import kotlinx.coroutines.CoroutineScope

internal class FeatureToggleServerGateway(
        private val merchantSecretCache: MemoryCache<String, CacheableMerchantSecret>,
        private val backendApi: SdkBackendApi,
        gatewayScope: CoroutineScope)
    : BaseGateway<SyncFeatureToggles, FeatureToggleAction>(gatewayScope, "ServerGateway") {

    override suspend fun handleRequest(request: SyncFeatureToggles) {
        when (request) {
            is SyncFeatureToggles.SyncFeatureTogglesKey -> {
                val merchantId = request.merchantId
                val cacheableMerchantSecret = merchantSecretCache.getSafe(merchantId)

                // A missing cache entry does not stop the sync; the request is still sent, with an
                // empty secret.
                val secret = cacheableMerchantSecret?.value ?: ""

                val providerMode = request.providerMode

                backendApi.syncFeatureToggles(MerchantCredentials(merchantId, secret, providerMode),
                        { result ->
                            respond(FeatureToggleAction.ServerSyncResult.ServerSyncFinishedAction(request.merchantId, request.providerMode, result.data.featureToggles))
                        },
                        {
                            // This callback ignores its argument, so the consumer receives the
                            // same no-change action whatever the reason for this outcome.
                            respond(FeatureToggleAction.ServerSyncResult.ServerSyncNoChangeAction)
                        })
            }

        }
    }

    /**
     * Restricting the parameter to ServerSyncResult means this gateway can only emit server-sync
     * outcomes.
     */
    private fun respond(action: FeatureToggleAction.ServerSyncResult) {
        sendResponse(action)
    }
}
