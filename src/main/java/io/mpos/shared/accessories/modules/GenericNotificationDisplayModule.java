package io.mpos.shared.accessories.modules;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.DisplayPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;

/**
 * Base of an accessory's display module: idle screen, text and PIN entry updates.
 */
public abstract class GenericNotificationDisplayModule extends AbstractModule {

    protected GenericNotificationDisplayModule(PaymentAccessory accessory) {
        super(accessory);
    }

    public abstract void cancelDisplayIdleScreenAfterTimeout();

    public abstract void displayIdleScreen(DisplayIdleScreenListener screenListener);

    public abstract void displayIdleScreenAfterTimeout();

    public abstract void displayPinUpdate(PinInformation information, String[] lines, DisplayPinUpdateListener listener);

    public abstract void displayText(String[] text, GenericOperationSuccessFailureListener<Accessory, String[]> listener);
}

