/*
 * Returns UNKNOWN when the payment details are not DefaultPaymentDetails, but NONE when chip data
 * exists yet decides nothing; fromCvmResults is also called on its own by EmvHelper for online
 * request data.
 */
package io.mpos.shared.helper

import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.specs.bertlv.TLVHelper
import io.mpos.specs.emv.TagCardholderVerificationMethodResults
import io.mpos.specs.helper.ByteHelper
import io.mpos.transactions.Transaction

/**
 * Reads which cardholder verification the card performed from the chip data of a transaction:
 * the card transaction qualifiers (9F6C) of a contactless card first, then the CVM results
 * (9F34). The latest cryptogram data is read first (ARQC, then TC, then AAC).
 */
object PaymentDetailsCustomerVerificationHelper {

    private val TAG_CARD_TRANSACTION_QUALIFIERS = ByteHelper.fromHexString("9F6C")

    /**
     * Keeps the low six bits of the first CVM results byte, so e.g. 0x42 and 0x02 both give
     * PIN_ONLINE.
     */
    private const val CVM_CODE_MASK = 0x3F
    private const val CVM_RESULT_FAILED = 0x01

    @JvmStatic
    fun getCustomerVerificationDetailed(transaction: Transaction): PaymentDetailsCustomerVerificationDetailed {
        val details = transaction.paymentDetails as? DefaultPaymentDetails
                ?: return PaymentDetailsCustomerVerificationDetailed.UNKNOWN
        val icc = PaymentDetailsIccWrapper(details)
        // With no ARQC, TC or AAC data, the verification stored on the details is returned, or
        // UNKNOWN if that is null.
        val data = icc.dataArqc ?: icc.dataTc ?: icc.dataAac ?: return details.customerVerificationDetailed
                ?: PaymentDetailsCustomerVerificationDetailed.UNKNOWN

        val qualifiers = TLVHelper.findFirstPrimitiveItemInArray(TAG_CARD_TRANSACTION_QUALIFIERS, data)?.value
        // A value shorter than two bytes skips straight to the CVM results.
        if (qualifiers != null && qualifiers.size >= 2) {
            val byte1 = qualifiers[0].toInt()
            val byte2 = qualifiers[1].toInt()
            // Order settles overlaps: byte 2 bit 0x80 beats byte 1, e.g. bytes 80 80 give
            // CUSTOMER_DEVICE; with none of the three bits set, the CVM results decide.
            when {
                byte2 and 0x80 != 0 -> return PaymentDetailsCustomerVerificationDetailed.CUSTOMER_DEVICE
                byte1 and 0x80 != 0 -> return PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE
                byte1 and 0x40 != 0 -> return PaymentDetailsCustomerVerificationDetailed.SIGNATURE
            }
        }

        // Missing CVM results yield NONE, not UNKNOWN.
        val results = TLVHelper.findFirstPrimitiveItemInArray(TagCardholderVerificationMethodResults.TAG_BYTES, data)?.value
                ?: return PaymentDetailsCustomerVerificationDetailed.NONE
        return fromCvmResults(results)
    }

    /**
     * The method of the CVM results (9F34): a failed verification, or too short a value, counts
     * as none.
     */
    @JvmStatic
    fun fromCvmResults(results: ByteArray): PaymentDetailsCustomerVerificationDetailed {
        // Fewer than three bytes, or a third byte equal to the failed code, gives NONE before the
        // method code is read.
        if (results.size < 3 || results[2].toInt() == CVM_RESULT_FAILED) {
            return PaymentDetailsCustomerVerificationDetailed.NONE
        }
        // Example: bytes 1E 00 02 pass the check and 0x1E gives SIGNATURE; any code not listed
        // gives NONE.
        return when (results[0].toInt() and CVM_CODE_MASK) {
            0x01 -> PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT
            0x02 -> PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE
            0x03 -> PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE
            0x04 -> PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED
            0x05 -> PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE
            0x1E -> PaymentDetailsCustomerVerificationDetailed.SIGNATURE
            else -> PaymentDetailsCustomerVerificationDetailed.NONE
        }
    }
}
