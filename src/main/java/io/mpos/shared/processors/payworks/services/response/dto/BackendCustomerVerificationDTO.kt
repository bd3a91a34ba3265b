/*
 * Serializable customer verification record pairing a type string with an optional nested
 * signature; every property defaults to null, so fields absent from the input decode as null.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

@Serializable
data class BackendCustomerVerificationDTO(var type: String? = null, var signature: BackendCustomerVerificationSignatureDTO? = null)
