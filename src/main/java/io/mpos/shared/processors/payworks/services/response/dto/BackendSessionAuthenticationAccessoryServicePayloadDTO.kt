/*
 * Serializable payload holding a ksn and a nested holder whose encrypted field takes the
 * dataString constructor argument.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendSessionAuthenticationAccessoryServicePayloadDTO(
    private val dataString: String? = null,
    var ksn: String? = null
) {
    /**
     * Built once at construction from dataString.
     */
    val data = DataHolder(dataString)

    @Serializable
    data class DataHolder(
        var encrypted: String? = null
    )
}
