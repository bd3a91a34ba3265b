/*
 * Holds one whitelisted reader as decoded by kotlinx.serialization; null defaults let absent JSON
 * keys decode without error.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendWhitelistReaderDTO(
    var identifier: String? = null,
    var status: String? = null,
    var model: String? = null,
    var details: BackendWhitelistReaderDetailsDTO? = null
)
