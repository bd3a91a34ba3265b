/*
 * Serializable void request whose nested payment, chip and verification details all have defaults,
 * so only localTimeZone must be supplied when building or decoding one.
 */
package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class VoidTransaction(
    val captured: Boolean = false,
    val localTimeZone: String,
    val paymentDetails: PaymentDetails = PaymentDetails()
) {
    @Serializable
    data class PaymentDetails(
        val maskedAccount: String? = null,
        val maskedTrack2: String? = null,
        val iccData: IccData = IccData(),
        val customerVerification: CustomerVerification = CustomerVerification()
    ) {
        /**
         * Because iccData has a default instance, it is never null; only arqc inside may be.
         */
        @Serializable
        data class IccData(
            val arqc: String? = null
        )
        @Serializable
        data class CustomerVerification(
            val signature: String? = null,
            val type: String = "NONE"
        )
    }
}
