package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.LogDeleteListener;
import io.mpos.shared.accessories.modules.listener.LogGetListener;

/**
 * Base of an accessory's log module: reads and deletes the device log.
 */
public abstract class AbstractLogModule extends AbstractModule {

    protected AbstractLogModule(PaymentAccessory accessory) {
        super(accessory);
    }

    public abstract void deleteLog(LogDeleteListener listener);

    public abstract void getLog(LogGetListener listener);
}

