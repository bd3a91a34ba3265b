/*
 * A flat set of capability constants with no fields or methods; each constant carries only its
 * name and ordinal.
 */
package io.mpos.accessories.payment;

/**
 * What a payment accessory can do.
 */
public enum PaymentAccessoryFeatures {
    DISPLAY,
    KEYPAD,
    MAGNETIC_STRIPE,
    ICC,
    NFC,
    EMV_KERNEL,
    OFFLINE_PIN,
    PIN_ENCRYPTION,
    SRED_ENCRYPTION,
    ONLINE_TRANSACTIONS,
    REFUND,
    SCA_ONLINE_PIN_SUPPORT,
    SCA_SECOND_TAP_WITH_FORCE_CVM_LIMIT_TO_ZERO
}
