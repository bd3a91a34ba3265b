/*
 * Wraps an optional sred payload for serialization, which stays null when the input leaves it out.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendEncryptedDataDTO(
    var sred: BackendSredDataDTO? = null
)
