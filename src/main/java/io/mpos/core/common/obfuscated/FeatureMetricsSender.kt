/*
 * Adapts the metrics sender boundary to a feature. Each sendMetrics call is wrapped in
 * MetricsCommand.SendMetrics and passed to feature.send, whose result is returned unchanged.
 */
package io.mpos.core.common.obfuscated

import io.mpos.feature.Feature
import io.mpos.provider.ProviderMode
import io.mpos.shared.metrics.MetricsSenderBoundary
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO

internal class FeatureMetricsSender(
    private val feature: Feature<MetricsSendState, MetricsCommand>,
) : MetricsSenderBoundary {
    override fun sendMetrics(metrics: BackendMetricsDTO, merchantId: String, providerMode: ProviderMode) =
        feature.send(MetricsCommand.SendMetrics(metrics, merchantId, providerMode))
}
