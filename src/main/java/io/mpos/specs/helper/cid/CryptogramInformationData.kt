/*
 * Decodes the one-byte EMV Cryptogram Information Data into four fields. The secondary constructor
 * masks the raw value with the private companion's masks and maps each bit group to an enum,
 * keeping the payment-specific bits as a raw int. Bit patterns without a named case map to RFU
 * rather than failing.
 */
package io.mpos.specs.helper.cid

data class CryptogramInformationData(
    val type: ApplicationCryptogramType,
    val paymentSpecificCryptogram: Int,
    val adviceRequired: Boolean,
    val reasonCode: ReasonCode
) {
    /**
     * Only the low byte counts; e.g. 0x89 gives ARQC (0x80), payment bits 0, advice required true
     * (0x08) and reason ServiceNotAllowed (0x01).
     */
    constructor(cid: Int) : this(
        parseACT(cid),
        parsePaymentSpecificCryptogram(cid),
        parseAdviceRequired(cid),
        parseReasonCode(cid)
    )

    private companion object {

        // Application Cryptogram Type - bit 8 and 7
        const val ACT_MASK = 0xC0
        // These deprecated constants are still the match values in parseACT and parseReasonCode.
        @Deprecated(
            message = "Replaced by `ApplicationCryptogramType` enum",
            replaceWith = ReplaceWith("ApplicationCryptogramType.TC")
        )
        const val ACT_TC = 0x40 // TC
        @Deprecated(
            message = "Replaced by `ApplicationCryptogramType` enum",
            replaceWith = ReplaceWith("ApplicationCryptogramType.AAC")
        )
        const val ACT_AAC = 0x00 // AAC
        @Deprecated(
            message = "Replaced by `ApplicationCryptogramType` enum",
            replaceWith = ReplaceWith("ApplicationCryptogramType.ARQC")
        )
        const val ACT_ARQC = 0x80 // ARQC

        // Payment System Specific Cryptogram - bits 6 and 5
        const val PSC_MASK = 0x30

        // Advice required - bit 4
        const val AR_MASK = 0x08

        // Reason/advice/referral code - bits 3, 2 and 1
        const val RC_MASK = 0x07
        @Deprecated(
            message = "Replaced by `ReasonCode` enum",
            replaceWith = ReplaceWith("ReasonCode.NoInfoGiven")
        )
        const val RC_NIG = 0x00 // No info given
        @Deprecated(
            message = "Replaced by `ReasonCode` enum",
            replaceWith = ReplaceWith("ReasonCode.ServiceNotAllowed")
        )
        const val RC_SNA = 0x01 // Service not allowed
        @Deprecated(
            message = "Replaced by `ReasonCode` enum",
            replaceWith = ReplaceWith("ReasonCode.PinTryLimitExceeded")
        )
        const val RC_PTLE = 0x02 // PIN try limit exceeded
        @Deprecated(
            message = "Replaced by `ReasonCode` enum",
            replaceWith = ReplaceWith("ReasonCode.IssuerAuthenticationFailed")
        )
        const val RC_IAF = 0x03 // Issuer authentication failed

        fun parseACT(cid: Int): ApplicationCryptogramType {
            // The fourth pattern, 0xC0, has no named type and falls to RFU.
            return when (cid and ACT_MASK) {
                ACT_TC -> ApplicationCryptogramType.TC
                ACT_AAC -> ApplicationCryptogramType.AAC
                ACT_ARQC -> ApplicationCryptogramType.ARQC
                else -> ApplicationCryptogramType.RFU
            }
        }

        fun parseAdviceRequired(cid: Int): Boolean {
            return (cid and AR_MASK) != 0
        }

        fun parsePaymentSpecificCryptogram(cid: Int): Int {
            // Bits stay in place, so the result is 0x00, 0x10, 0x20 or 0x30, not shifted down to 0
            // to 3.
            return cid and PSC_MASK
        }

        fun parseReasonCode(cid: Int): ReasonCode {
            // Codes 4 to 7 have no named case and map to RFU.
            return when (cid and RC_MASK) {
                RC_NIG -> ReasonCode.NoInfoGiven
                RC_SNA -> ReasonCode.ServiceNotAllowed
                RC_PTLE -> ReasonCode.PinTryLimitExceeded
                RC_IAF -> ReasonCode.IssuerAuthenticationFailed
                else -> ReasonCode.RFU
            }
        }
    }

    /**
     * Meaning of the low three CID bits; RFU stands for every code without its own entry.
     */
    enum class ReasonCode {
        NoInfoGiven,
        ServiceNotAllowed,
        PinTryLimitExceeded,
        IssuerAuthenticationFailed,
        RFU
    }
}
