/*
 * Adapts a BackendMetricsStore to the callback-based MetricsStorage interface. Each method runs a
 * store call inside launchAndCallListenerOnCompletion on the given scope, passing the caller's
 * listener. The block's CommonResult is returned, and errors are not altered. The default scope is
 * built on Dispatchers.Unconfined.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.CommonResult
import io.mpos.shared.mapSuccess
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * MetricsStorage Implementation for Offline Mode
 */
internal class OfflineMetricsStorageAdapter(
    private val storage: BackendMetricsStore,
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Unconfined),
) : MetricsStorage {
    override fun queryMetrics(offset: Int, limit: Int, listener: OperationCallback<MutableList<BackendMetricsDTO>>) {
        scope.launchAndCallListenerOnCompletion(listener) {
            // mapSuccess only transforms a success, copying the fetched items into a MutableList
            // to match the listener's type; an error result is left as it is.
            storage.fetchMetrics(offset, limit).mapSuccess { it.toMutableList() }
        }
    }

    override fun insertMetrics(metrics: BackendMetricsDTO, listener: OperationCallback<Void>) {
        scope.launchAndCallListenerOnCompletion(listener) {
            when (val res = storage.sendMetrics(metrics)) {
                is CommonResult.Success -> {
                    res.value
                    // The listener is typed Void, so the store's success value is dropped and
                    // Success(null) is reported instead.
                    CommonResult.Success(null)
                }

                is CommonResult.Error -> res
            }

        }
    }

    override fun deleteMetrics(offset: Int, limit: Int, listener: OperationCallback<Void>) {
        scope.launchAndCallListenerOnCompletion(listener) {
            when (val res = storage.fetchMetricsSummary(offset, limit)) {
                is CommonResult.Success -> {
                    res.value
                    CommonResult.Success(null)
                }

                is CommonResult.Error -> res
            }

        }
    }
}
