/*
 * Serializable payload pairing a Certificate with an iksn string; both default to null when
 * absent.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendGenerateKeysAccessoryServicePayloadDTO(
	var certificates: Certificate? = null,
	var iksn: String? = null
)
