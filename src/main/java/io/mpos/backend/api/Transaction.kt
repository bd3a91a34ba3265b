/*
 * Holds a payment transaction record for kotlinx.serialization, with nested status and payment
 * details; every field has an empty default, so keys missing from the input decode to those
 * defaults.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

/**
 * The top-level fields and the status code are var, so they can be reassigned after decoding,
 * while the payment details are val.
 */
@Serializable
data class Transaction(
    var groupIdentifier: String = "",
    var identifier: String = "",
    var status: String = "",
    var statusDetails: StatusDetails = StatusDetails(),
    var paymentDetails: PaymentDetails = PaymentDetails()
) {
    @Serializable
    data class StatusDetails(
        var code: String = "",
    )

    @Serializable
    data class PaymentDetails(
        val scheme: String = "",
        val source: String = "",
        val maskedAccount: String = "",
        val cardholderName: String = "",
        val maskedTrack2: String = "",
        val additionalCustomerVerification: String = "",
        val iccData: IccData = IccData()
    ) {
        @Serializable
        data class IccData(
            val arqc: String = "",
            val arpc: String = "",
            val aac: String = "",
            val tc: String=""
        )
    }
}
