/*
 * Holds one metrics payload plus the merchant id and provider mode used to build its credentials.
 */
package io.mpos.core.common.obfuscated

import io.mpos.provider.ProviderMode
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO

data class MetricsBackendRequest(
    val merchantId: String,
    val providerMode: ProviderMode,
    val payload: BackendMetricsDTO
) {
}
