/*
 * Serializable reader fields: each nullable string stays null when the decoded payload leaves it
 * out.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendExecuteTransactionReaderDataDTO(
	var serialNumber: String? = null,
	var type: String? = null,
	var configuration: String? = null
)
