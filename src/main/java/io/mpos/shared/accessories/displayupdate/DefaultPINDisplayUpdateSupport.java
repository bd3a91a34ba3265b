package io.mpos.shared.accessories.displayupdate;

import io.mpos.accessories.Accessory;
import io.mpos.paymentdetails.PinInformation;

/**
 * A display update about PIN entry on an accessory, with the progress of the entry.
 */
public class DefaultPINDisplayUpdateSupport extends DefaultDisplayUpdateSupport {

    private final PinInformation mPinInformation;

    public DefaultPINDisplayUpdateSupport(Accessory accessory, PinInformation pinInformation) {
        super(accessory);
        mPinInformation = pinInformation;
    }

    public PinInformation getPinInformation() {
        return mPinInformation;
    }
}
