/*
 * Models a backend error response for kotlinx.serialization; every property defaults to null, so
 * absent keys still decode.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import io.mpos.shared.serialization.IntegerStringSerializer
import kotlinx.serialization.Serializable

@Serializable
data class BackendErrorDTO(
    var status: String? = null,
    var error: Error? = null
) {
    /**
     * Nested error details; errorCode decodes through IntegerStringSerializer instead of the
     * default String serializer.
     */
    @Serializable
    data class Error(
        var errorDescription: String? = null,
        var errorOrigin: String? = null,
        var errorDeveloperDescription: String? = null,
        @Serializable(IntegerStringSerializer::class) var errorCode: String? = null
    )
}
