/*
 * Commands handled by the metrics feature: a request to send metrics for a merchant and provider
 * mode, three result outcomes, and a no-op.
 */
package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO

sealed class MetricsCommand {
    data class SendMetrics(
        val metrics: BackendMetricsDTO,
        val merchantId: String,
        val providerMode: ProviderMode,
    ) : MetricsCommand() {
        /**
         * Only the name is returned, so logging the command prints neither the metrics nor the
         * merchant id.
         */
        override fun toString(): String = "SendMetrics"
    }

    sealed class MetricsResult : MetricsCommand() {
        object Accepted : MetricsResult()
        object Rejected : MetricsResult()
        object Deferred : MetricsResult()
    }

    object Noop : MetricsCommand()
}
