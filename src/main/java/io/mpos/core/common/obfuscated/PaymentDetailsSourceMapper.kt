/*
 * Converts between the library's PaymentDetailsSource and PaymentDetails2.PaymentSource for cached
 * payment details. In both directions, ICC and NFC_ICC map to the values of the same name.
 */
package io.mpos.core.common.obfuscated

import io.mpos.paymentdetails.PaymentDetailsSource
import io.mpos.paymentdetails.PaymentDetailsSource.*

object PaymentDetailsSourceMapper {

    fun toCachedSource(source: PaymentDetailsSource?): PaymentDetails2.PaymentSource {
        return when (source) {
            UNKNOWN -> TODO()
            ICC -> PaymentDetails2.PaymentSource.ICC
            MAGNETIC_STRIPE -> TODO()
            MAGNETIC_STRIPE_FALLBACK -> TODO()
            MANUAL -> TODO()
            NFC_ICC -> PaymentDetails2.PaymentSource.NFC_ICC
            NFC_MAGSTRIPE -> TODO()
            null -> TODO()
        }
    }

    // Suppresses the warning that a Java caller could pass null into this exhaustive when.
    @Suppress("WHEN_ENUM_CAN_BE_NULL_IN_JAVA")
    fun toDetailsSource(source: PaymentDetails2.PaymentSource): PaymentDetailsSource {
        return when (source) {
            PaymentDetails2.PaymentSource.ICC -> ICC
            PaymentDetails2.PaymentSource.NFC_ICC -> NFC_ICC
        }
    }
}
