package io.mpos.shared.metrics

import io.mpos.provider.ProviderMode
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO

/**
 * Where the SDK hands its metrics to be sent to the backend.
 */
interface MetricsSenderBoundary {
    fun sendMetrics(metrics: BackendMetricsDTO, merchantId: String, providerMode: ProviderMode)
}
