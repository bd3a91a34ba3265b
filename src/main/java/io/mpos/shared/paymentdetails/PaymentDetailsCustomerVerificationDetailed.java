package io.mpos.shared.paymentdetails;

/**
 * How the cardholder was verified, including which kind of PIN check was done.
 */
public enum PaymentDetailsCustomerVerificationDetailed {
    UNKNOWN,
    NONE,
    SIGNATURE,
    PIN_ONLINE,
    PIN_OFFLINE_PLAINTEXT,
    PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE,
    PIN_OFFLINE_ENCIPHERED,
    PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE,
    CUSTOMER_DEVICE;

    /**
     * True for every method in which the shopper enters a PIN, online or offline, with or without
     * a signature.
     */
    public boolean isPin() {
        return this == PIN_ONLINE || this == PIN_OFFLINE_PLAINTEXT || this == PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE
                || this == PIN_OFFLINE_ENCIPHERED || this == PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE;
    }
}
