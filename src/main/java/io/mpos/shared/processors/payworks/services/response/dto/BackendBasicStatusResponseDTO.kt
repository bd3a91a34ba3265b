/*
 * Carries only a status string, which defaults to null when the decoded input lacks it.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendBasicStatusResponseDTO (
    var status: String? = null
)
