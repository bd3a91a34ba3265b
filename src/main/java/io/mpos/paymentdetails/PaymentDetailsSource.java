package io.mpos.paymentdetails;

/**
 * Where the card data of a payment was read from.
 */
public enum PaymentDetailsSource {
    UNKNOWN,
    ICC,
    MAGNETIC_STRIPE,
    MAGNETIC_STRIPE_FALLBACK,
    NFC_ICC,
    NFC_MAGSTRIPE,
    MANUAL
}
