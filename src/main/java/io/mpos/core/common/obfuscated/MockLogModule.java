package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.AbstractLogModule;
import io.mpos.shared.accessories.modules.listener.LogDeleteListener;
import io.mpos.shared.accessories.modules.listener.LogGetListener;

/**
 * Log module for the mock accessory. The mock keeps no device log: reading gives an empty log and
 * deleting always succeeds.
 */
public class MockLogModule extends AbstractLogModule {

    public MockLogModule(PaymentAccessory paymentAccessory) {
        super(paymentAccessory);
    }

    @Override
    public void deleteLog(LogDeleteListener listener) {
        listener.success(mAccessory);
    }

    @Override
    public void getLog(LogGetListener listener) {
        listener.success(mAccessory, "");
    }
}
