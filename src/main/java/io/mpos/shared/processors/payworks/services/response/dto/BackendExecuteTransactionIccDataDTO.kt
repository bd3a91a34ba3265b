/*
 * Holds three nullable strings for kotlinx.serialization; any field missing from the input decodes
 * as null.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendExecuteTransactionIccDataDTO(
	var arqc: String? = null,
	var tc: String? = null,
	var aac: String? = null
)
