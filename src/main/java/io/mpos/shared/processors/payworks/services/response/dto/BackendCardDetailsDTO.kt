/*
 * Holds card details as a kotlinx-serializable value with mutable fields.
 */
package io.mpos.shared.processors.payworks.services.response.dto

import kotlinx.serialization.Serializable

/**
 * Expiry month and year default to 0 rather than null, so a card decoded without them reads 0; the
 * string fields default to null.
 */
@Serializable
data class BackendCardDetailsDTO(
    var cardholderName: String? = null,
    var expiryMonth: Int = 0,
    var expiryYear: Int = 0,
    var fingerprint: String? = null,
    var maskedCardNumber: String? = null,
    var scheme: String? = null,
    var countryCodeNumber: String? = null) {
}
