package io.mpos.shared.helper

import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed
import io.mpos.specs.bertlv.TLVHelper
import io.mpos.specs.bertlv.TlvObject
import io.mpos.specs.emv.TagCardholderVerificationMethodResults

/**
 * Reads EMV data the accessory returned for a chip card.
 */
object EmvHelper {

    /**
     * The verification method from the CVM results of the online request data; UNKNOWN when the
     * data carries none.
     */
    @JvmStatic
    fun getCustomerVerificationDetailedFromArqc(data: List<TlvObject>): PaymentDetailsCustomerVerificationDetailed {
        val results = TLVHelper.findFirstPrimitiveItemInArray(TagCardholderVerificationMethodResults.TAG_BYTES, data)?.value
                ?: return PaymentDetailsCustomerVerificationDetailed.UNKNOWN
        return PaymentDetailsCustomerVerificationHelper.fromCvmResults(results)
    }
}
