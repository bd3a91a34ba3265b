package io.mpos.paymentdetails;

/**
 * Progress of PIN entry: its status, which kind of PIN is asked for and how many digits have been
 * entered.
 */
public interface PinInformation {

    enum PinType {
        ANY,
        ONLINE
    }

    PinInformationStatus getStatus();

    PinType getPinType();

    int getDigitCount();
}
