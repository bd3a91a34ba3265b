package io.mpos.shared.paymentdetails

/**
 * The verification methods a shopper can bypass, as they are recorded on the payment details.
 */
object BypassedVerificationMethod {
    /** The online PIN entry was skipped. */
    @JvmField
    val PIN = PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE
}
