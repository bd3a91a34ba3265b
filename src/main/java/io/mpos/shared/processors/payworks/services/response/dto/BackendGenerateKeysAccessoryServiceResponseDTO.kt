/*
 * Carries a decoded response body made of a Data payload and a status string.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

/**
 * Both properties default to null, so kotlinx.serialization treats them as optional keys and a
 * missing key decodes to null.
 */
@Serializable
internal data class BackendGenerateKeysAccessoryServiceResponseDTO(
    // ----------------------------------------------------------------------------------------------------------------
    // Fields.
    // ----------------------------------------------------------------------------------------------------------------
    /**
     * Response data.
     */
    var data: Data? = null,

    /**
     * Status of the request.
     */
    var status: String? = null
)
