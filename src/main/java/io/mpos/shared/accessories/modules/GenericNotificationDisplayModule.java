/*
 * Base for an accessory's display module. Subclasses show the idle screen now or after a timeout,
 * cancel that timeout, and show text lines and PIN-entry progress, reporting through listeners
 * where the method takes one. The class itself holds only the line width, which starts at
 * LocalizationServer.DEFAULT_SYSTEM_DISPLAY_SIZE.
 */
package io.mpos.shared.accessories.modules;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.accessories.modules.listener.DisplayIdleScreenListener;
import io.mpos.shared.accessories.modules.listener.DisplayPinUpdateListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;

/**
 * Base of an accessory's display module: idle screen, text and PIN entry updates.
 */
public abstract class GenericNotificationDisplayModule extends AbstractModule {

    /**
     * Characters per display line; texts are centred to it.
     */
    private int mLineWidth = LocalizationServer.DEFAULT_SYSTEM_DISPLAY_SIZE;

    protected GenericNotificationDisplayModule(PaymentAccessory accessory) {
        super(accessory);
    }

    public int getLineWidth() {
        return mLineWidth;
    }

    /**
     * Protected, so only subclasses can change the width; other code can only read it through
     * getLineWidth.
     */
    protected void setLineWidth(int lineWidth) {
        mLineWidth = lineWidth;
    }

    public abstract void cancelDisplayIdleScreenAfterTimeout();

    public abstract void displayIdleScreen(DisplayIdleScreenListener screenListener);

    public abstract void displayIdleScreenAfterTimeout();

    public abstract void displayPinUpdate(PinInformation information, String[] lines, DisplayPinUpdateListener listener);

    public abstract void displayText(String[] text, GenericOperationSuccessFailureListener<Accessory, String[]> listener);
}

