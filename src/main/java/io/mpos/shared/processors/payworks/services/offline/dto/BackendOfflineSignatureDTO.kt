/*
 * Serializable signature record with optional type and data strings, both defaulting to null.
 */
package io.mpos.shared.processors.payworks.services.offline.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendOfflineSignatureDTO(val type: String? = null, val data: String? = null) {
}
