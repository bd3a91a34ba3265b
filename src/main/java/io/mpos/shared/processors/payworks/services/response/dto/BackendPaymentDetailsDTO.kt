/*
 * Mutable, serializable holder for payment details that nests separate DTOs for customer
 * verification and ICC data.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

/**
 * Every property has a null default, so kotlinx decoding accepts input that leaves any of them
 * out.
 */
@Serializable
data class BackendPaymentDetailsDTO(
    var scheme: String? = null,
    var source: String? = null,
    var customerVerification: BackendCustomerVerificationDTO? = null,
    var maskedAccount: String? = null,
    var cardholderName: String? = null,
    var maskedTrack2: String? = null,
    var additionalCustomerVerification: String? = null,
    var iccData: BackendPaymentDetailsIccDataDTO? = null
)
