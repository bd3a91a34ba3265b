/*
 * Models whether metrics are waiting to be sent: IdleState when nothing is pending, PendingSend
 * when one payload is current with the rest queued behind it, along with its polling state,
 * merchant, provider mode and a retry count that starts at zero.
 */
package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO

sealed class MetricsSendState {
    object IdleState : MetricsSendState()

    data class PendingSend(
        val current: BackendMetricsDTO,
        val queue: List<BackendMetricsDTO>,
        val backendState: PollingState,
        val merchantId: String,
        val providerMode: ProviderMode,
        val numberOfRetries: Int = 0
    ) : MetricsSendState() {

        // Metrics are printed by their hash codes only, not by their full content
        override fun toString(): String =
            "SomethingToSend(current=${current.hashCode()}, metricsQueue=[${queue.joinToString { it.hashCode().toString() }}], outputState=$backendState, numberOfRetries=$numberOfRetries)"
    }
}
