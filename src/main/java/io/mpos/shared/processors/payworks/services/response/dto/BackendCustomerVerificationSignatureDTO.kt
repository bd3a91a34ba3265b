/*
 * Serializable signature record holding nullable image and type strings; absent fields decode to
 * null.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendCustomerVerificationSignatureDTO(var image : String? = null, var type : String? = null)
