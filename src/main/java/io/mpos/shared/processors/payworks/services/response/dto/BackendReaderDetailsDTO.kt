/*
 * Carries a reader's serial number and hardware revision for kotlinx serialization, with both null
 * when a key is absent.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendReaderDetailsDTO(
    val serialNo: String? = null,
    val hardwareRevision: String? = null,
)
