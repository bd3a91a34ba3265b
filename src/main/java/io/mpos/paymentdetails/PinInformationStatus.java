package io.mpos.paymentdetails;

/**
 * Progress of PIN entry on the accessory.
 */
public enum PinInformationStatus {
    NONE,
    STARTED,
    UPDATED,
    INCORRECT,
    LAST_TRY,
    COMPLETED
}
