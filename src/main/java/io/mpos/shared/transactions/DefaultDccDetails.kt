package io.mpos.shared.transactions

import io.mpos.paymentdetails.PaymentDetailsScheme
import io.mpos.transactions.DccDetails
import java.util.EnumSet

/**
 * DCC details of a transaction: the card schemes a currency conversion may be offered for.
 */
class DefaultDccDetails(val supportedSchemes: EnumSet<PaymentDetailsScheme>) : DccDetails {

    companion object {
        /**
         * The schemes are copied, so later changes to the given set do not reach these details.
         */
        @JvmStatic
        fun fromSupportedSchemes(supportedSchemes: EnumSet<PaymentDetailsScheme>): DefaultDccDetails =
            DefaultDccDetails(EnumSet.copyOf(supportedSchemes))
    }
}
