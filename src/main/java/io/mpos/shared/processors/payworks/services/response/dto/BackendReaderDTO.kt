/*
 * Read-only serializable reader record with identifier, model, status and nested details; any
 * field left out of the input decodes as null.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendReaderDTO(
    val identifier: String? = null,
    val model: String? = null,
    val status: String? = null,
    val details: BackendReaderDetailsDTO? = null
)
