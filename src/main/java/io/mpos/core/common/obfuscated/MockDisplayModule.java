package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.GenericNotificationDisplayModule;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.DisplayPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;

/**
 * Display module for the mock accessory. The mock has no screen: every display request succeeds
 * at once, and the idle screen timer has nothing to show or cancel.
 */
public class MockDisplayModule extends GenericNotificationDisplayModule {

    public MockDisplayModule(PaymentAccessory paymentAccessory) {
        super(paymentAccessory);
    }

    @Override
    public void cancelDisplayIdleScreenAfterTimeout() {
        // No idle screen timer in the mock.
    }

    @Override
    public void displayIdleScreen(DisplayIdleScreenListener screenListener) {
        screenListener.success(mAccessory);
    }

    @Override
    public void displayIdleScreenAfterTimeout() {
        // No idle screen timer in the mock.
    }

    @Override
    public void displayPinUpdate(PinInformation information, String[] lines, DisplayPinUpdateListener listener) {
        listener.onOperationSuccess(mAccessory, information);
    }

    @Override
    public void displayText(String[] text, GenericOperationSuccessFailureListener<Accessory, String[]> listener) {
        listener.onOperationSuccess(mAccessory, text);
    }
}
