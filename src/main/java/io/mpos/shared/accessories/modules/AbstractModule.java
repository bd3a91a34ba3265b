package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;

/**
 * Base of the modules an accessory is made of; each module works on the accessory it belongs to.
 */
public abstract class AbstractModule {

    protected final PaymentAccessory mAccessory;

    protected AbstractModule(PaymentAccessory accessory) {
        mAccessory = accessory;
    }

    public PaymentAccessory getAccessory() {
        return mAccessory;
    }
}
