/*
 * Immutable value holding the state of a PIN entry reported by an accessory: the status, PIN type
 * and digit count are fixed at construction and only read back.
 */
package io.mpos.shared.paymentdetails;

import io.mpos.paymentdetails.PinInformation;
import io.mpos.paymentdetails.PinInformationStatus;

/**
 * The {@link PinInformation} an accessory reports while the PIN is entered.
 */
public class DefaultPinInformation implements PinInformation {

    private final PinInformationStatus mStatus;
    private final PinType mPinType;
    private final int mDigitCount;

    /**
     * Values are stored as given; a null status or type and a negative count are not rejected
     * here.
     */
    public DefaultPinInformation(PinInformationStatus status, PinType pinType, int digitCount) {
        mStatus = status;
        mPinType = pinType;
        mDigitCount = digitCount;
    }

    @Override
    public PinInformationStatus getStatus() {
        return mStatus;
    }

    @Override
    public PinType getPinType() {
        return mPinType;
    }

    @Override
    public int getDigitCount() {
        return mDigitCount;
    }

    @Override
    public String toString() {
        // Prints the digit count and type but nothing of the PIN itself, which this class never
        // holds.
        return "DefaultPinInformation{status=" + mStatus + ", pinType=" + mPinType + ", digitCount=" + mDigitCount + "}";
    }
}
