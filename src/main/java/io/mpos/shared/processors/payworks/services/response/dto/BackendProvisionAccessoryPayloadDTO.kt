/*
 * Mutable serializable holder of an accessory's model and serial number; each defaults to null
 * when its key is absent.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendProvisionAccessoryPayloadDTO(
    var model: String? = null,
    var serialNo: String? = null
)
