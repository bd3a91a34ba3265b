/*
 * Sends metrics payloads to the backend with merchant credentials built from a cached secret, and
 * reports each outcome as a MetricsResult through the base gateway's sendResponse.
 */
package io.mpos.core.common.obfuscated

import io.mpos.backend.api.MerchantCredentials
import io.mpos.backend.api.SdkBackendApi
import io.mpos.cache.CacheableMerchantSecret
import io.mpos.cache.MemoryCache
import io.mpos.feature.BaseGateway
import io.mpos.logger.logWarn
import kotlinx.coroutines.CoroutineScope

internal class MetricsBackendGateway(
    private val sdkBackendApi: SdkBackendApi,
    private val memoryCache: MemoryCache<String, CacheableMerchantSecret>,
    coroutineScope: CoroutineScope
) : BaseGateway<MetricsBackendRequest, MetricsCommand.MetricsResult>(coroutineScope, "MetricsBackendGateway") {

    override suspend fun handleRequest(request: MetricsBackendRequest) {
        try {
            // The secret is looked up by merchant id in the memory cache; on a miss the request is
            // dropped with a warning and no result is sent.
            val merchantSecret = memoryCache.getSafe(request.merchantId)?.value
            if (merchantSecret == null) {
                logWarn("MetricsBackendGateway", "Unable to send metrics to the backend. Can't find the merchant secret for ${request.merchantId}")
                return
            }

            val credentials = MerchantCredentials(
                request.merchantId,
                merchantSecret,
                request.providerMode
            )
            sdkBackendApi.postMetrics(request.payload, credentials)
            sendResponse(MetricsCommand.MetricsResult.Deferred)
        } catch (ex: BackendException) {
            // Only BackendException is caught here: a recoverable error type yields Rejected, any
            // other type yields Accepted, while a successful post yields Deferred.
            sendResponse(
                if (ErrorStatusMapper.isRecoverableErrorType(ex.getErrorType()))
                    MetricsCommand.MetricsResult.Rejected
                else
                    MetricsCommand.MetricsResult.Accepted
            )
        }
    }
}
