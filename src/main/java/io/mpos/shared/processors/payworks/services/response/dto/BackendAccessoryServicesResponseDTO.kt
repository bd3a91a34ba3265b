/*
 * Serializable response with a status string and a nested holder for a version and files by string
 * key.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
class BackendAccessoryServicesResponseDTO {

    @Serializable
    class DataHolder {
        /**
         * Stays null when the response has no files key.
         */
        var files: Map<String, BackendAccessoryFileDTO>? = null
        var version: String? = null
    }

    var data: DataHolder? = null
    var status: String? = null
}
