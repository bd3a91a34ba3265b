/*
 * Serializable wrapper holding one optional transaction; a missing transaction key decodes to
 * null.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendCreateAndExecuteTransactionPayloadDTO(

    var transaction: BackendRegisterAndExecuteTransactionDTO? = null
)
