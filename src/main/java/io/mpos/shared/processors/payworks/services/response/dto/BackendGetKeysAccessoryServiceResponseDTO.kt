/*
 * Carries a decoded response body whose data field nests BackendGetKeysAccessoryFilesResponseDTO,
 * so the file map sits two levels down, beside a status string.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

/**
 * With null defaults both keys are optional when decoding, and a null data leaves no file map to
 * reach.
 */
@Serializable
internal data class BackendGetKeysAccessoryServiceResponseDTO(
    // ----------------------------------------------------------------------------------------------------------------
    // Fields.
    // ----------------------------------------------------------------------------------------------------------------
    /**
     * Keys accessory files.
     */
    var data: BackendGetKeysAccessoryFilesResponseDTO? = null,

    /**
     * Status of the request.
     */
    var status: String? = null
)
