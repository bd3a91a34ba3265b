/*
 * Decodes a version with string-keyed accessory file entries; either field stays null when
 * missing.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendWhitelistReaderRequiredEntitiesDTO(
    var version: String? = null,
    var files: Map<String, BackendAccessoryFileDTO>? = null
)
