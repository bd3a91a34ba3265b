/*
 * Defines a kotlinx-serialization payload for finalizing a transaction, nesting payment details,
 * ICC data and customer verification, with defaults for every field except localTimeZone.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

/**
 * Because localTimeZone has no default, decoding fails when the field is missing.
 */
@Serializable
data class FinalizeTransaction(
    val captured : Boolean = false,
    val localTimeZone : String,
    val paymentDetails : PaymentDetails = PaymentDetails(),
) {
    @Serializable
    data class PaymentDetails(
        val maskedAccount : String = "",
        val maskedTrack2 : String = "",
        val iccData : IccData = IccData(),
        val customerVerification : CustomerVerification = CustomerVerification(),
    ) {
        @Serializable
        data class IccData(val tc : String = "")
        /**
         * The signature is null unless supplied, and the type falls back to "NONE".
         */
        @Serializable
        data class CustomerVerification(
            val signature : String? = null,
            val type : String = "NONE"
        )
    }
}
