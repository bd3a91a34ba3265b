package io.mpos.backend.api

import kotlinx.serialization.Serializable

@Serializable
data class ExecuteTransactionRequest(
    val cardPresent: CardPresent,
    val localTimeZone: String,
    val workflow: String,
) {
    /**
     * pin defaults to null, so it can be omitted; default Json settings also leave that null out
     * of the encoded body.
     */
    @Serializable
    data class CardPresent(
        val iccData: IccData,
        val maskedAccountNumber: String,
        val maskedTrack2: String,
        val mode: String,
        val paymentScheme: String,
        val reader: Reader,
        val sred: EncryptedData,
        val verificationMethod: String,
        val pin: EncryptedData? = null,
    ) {
        /**
         * All three cryptograms are required, so decoding fails if any key is absent.
         */
        @Serializable
        data class IccData(
            /**
             * Application Acceptance Cryptogram (AAC) - The transaction was declined by the card
             */
            var aac: String,
            /**
             * Authorisation Request Cryptogram (ARQC) - The card requested approval for the transaction from an issuer
             */
            var arqc: String,
            /**
             * Transaction Certificate (TC) - The transaction was approved by the card
             */
            var tc: String,
        )

        /**
         * Shared by sred and pin, each pairing its data with its own ksn.
         */
        @Serializable
        data class EncryptedData(
            val data: String,
            val ksn: String,
        )
    }
}
