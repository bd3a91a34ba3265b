/*
 * Wraps a map of accessory file entries, keyed by string, as decoded from a response body.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

/**
 * The map is both mutable and nullable, so an absent files key leaves it null rather than empty.
 */
@Serializable
internal data class BackendGetKeysAccessoryFilesResponseDTO(
    // ----------------------------------------------------------------------------------------------------------------
    // Fields.
    // ----------------------------------------------------------------------------------------------------------------
    /**
     * Accessory files.
     */
    var files: MutableMap<String, BackendAccessoryFileDTO>? = null
)
