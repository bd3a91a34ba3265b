/*
 * Combines processing options with a list of whitelisted readers; both default to null, so omitted
 * keys still decode.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendWhitelistedAccessoriesDataDTO(
    var processingOptions: BackendProcessingOptionsDTO? = null,
    var whitelistReaders: List<BackendWhitelistReaderDTO>? = null
)
