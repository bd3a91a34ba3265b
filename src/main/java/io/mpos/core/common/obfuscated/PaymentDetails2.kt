/*
 * Holds one payment's transaction ID, scheme, verification method, ICC or NFC_ICC source, and a
 * free-form data map.
 */
package io.mpos.core.common.obfuscated

data class PaymentDetails2(
    val transactionId: String,
    val paymentScheme: String,
    val verificationMethod: String,
    val source: PaymentSource,
    val allData: Map<String, Any>
) {

    enum class PaymentSource { ICC, NFC_ICC }
}
