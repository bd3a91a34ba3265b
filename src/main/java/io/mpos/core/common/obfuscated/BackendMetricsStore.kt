/*
 * Declares suspend operations on backend metrics. Fetches are paged by offset and limit and return
 * a list of BackendMetricsDTO. Sending takes one record. The summary call takes a limit and a day
 * and returns no data.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.CommonResult
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO

/**
 * Every call reports its outcome as a CommonResult.
 */
interface BackendMetricsStore {
    suspend fun fetchMetrics(offset: Int, limit: Int): CommonResult<List<BackendMetricsDTO>, MposError>
    suspend fun sendMetrics(metricsDTO: BackendMetricsDTO): CommonResult<Unit, MposError>
    suspend fun fetchMetricsSummary(limit: Int, day: Int): CommonResult<Unit, MposError>
}
