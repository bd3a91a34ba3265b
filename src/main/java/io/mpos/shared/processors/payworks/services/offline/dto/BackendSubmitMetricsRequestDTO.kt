/*
 * Wraps metric entries as a serializable request body; the list and each entry in it may be null.
 */
package io.mpos.shared.processors.payworks.services.offline.dto

import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO
import kotlinx.serialization.Serializable

@Serializable
data class BackendSubmitMetricsRequestDTO (
    val metrics: List<BackendMetricsDTO?>? = null
)
