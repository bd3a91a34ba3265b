package io.mpos.core.common.obfuscated

import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO

/**
 * Both fetch calls may return null, but sending always returns a response.
 */
interface BackendMetricsStore {
    suspend fun fetchMetrics(offset: Int, limit: Int): BackendMetricsDTO?
    suspend fun sendMetrics(metricsDTO: BackendMetricsDTO): ObfuscatedMessageResponse
    suspend fun fetchMetricsSummary(limit: Int, day: Int): BackendMetricsDTO?
}
