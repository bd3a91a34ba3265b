/*
 * Mutable serializable pair of serial number and type, each null unless present in the input.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendReaderDataDTO(
    var serialNumber: String? = null,
    var type: String? = null
)
