/*
 * Declares how other code subscribes to a payment accessory's events, each kind through its own
 * listener type. The kinds are general state, battery, card, PIN-entry interaction and key
 * presses. Each listener has update, success and failure callbacks, so a subscription can report
 * changes, a success or an MposError.
 */
package io.mpos.shared.accessories.modules;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryInteractionUpdateEventListener;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;

/**
 * Base of an accessory's status module: lets others follow battery, card, key and interaction events.
 */
public abstract class AbstractStatusModule extends AbstractModule {

    protected AbstractStatusModule(PaymentAccessory accessory) {
        super(accessory);
    }

    public abstract void attachToAccessoryStatusUpdates(AccessoryStatusUpdateListener listener);

    public abstract void attachToBatteryStatusUpdates(AccessoryBatteryStatusUpdateListener listener);

    public abstract void attachToCardStatusUpdates(AccessoryCardStatusUpdateListener listener);

    /**
     * Interaction updates carry an AccessoryInteractionUpdateEvent together with a digit count,
     * which tracks the progress of PIN entry.
     */
    public abstract void attachToInteractionEventsUpdates(AccessoryInteractionUpdateEventListener listener);

    public abstract void attachToKeyPressedUpdates(AccessoryKeyUpdateListener listener);
}

