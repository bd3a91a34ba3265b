/*
 * Serializable data string and ksn pair; both fields are nullable and default to null.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendSredDataDTO(
    var data: String? = null,
    var ksn: String? = null,
)
