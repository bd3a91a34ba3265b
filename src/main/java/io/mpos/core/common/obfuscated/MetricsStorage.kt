package io.mpos.core.common.obfuscated

import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO

/**
 * Metrics kept on the device until they can be sent; results arrive through the callbacks.
 */
interface MetricsStorage {

    fun queryMetrics(offset: Int, limit: Int, listener: OperationCallback<MutableList<BackendMetricsDTO>>)

    fun insertMetrics(metrics: BackendMetricsDTO, listener: OperationCallback<Void>)

    fun deleteMetrics(offset: Int, limit: Int, listener: OperationCallback<Void>)
}
