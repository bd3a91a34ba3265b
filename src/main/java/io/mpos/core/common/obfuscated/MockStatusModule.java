/*
 * Status module for a mock accessory. It accepts every listener for accessory status, battery,
 * card, interaction and key events, but never stores or calls any of them, so subscribers receive
 * no updates.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.shared.accessories.modules.AbstractStatusModule;
import io.mpos.shared.accessories.modules.listener.AccessoryBatteryStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryCardStatusUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryInteractionUpdateEventListener;
import io.mpos.shared.accessories.modules.listener.AccessoryKeyUpdateListener;
import io.mpos.shared.accessories.modules.listener.AccessoryStatusUpdateListener;

public class MockStatusModule extends AbstractStatusModule {

    public MockStatusModule(PaymentAccessory paymentAccessory) {
        // The accessory goes to AbstractStatusModule; this class keeps no state of its own.
        super(paymentAccessory);
    }

    @Override
    public void attachToAccessoryStatusUpdates(AccessoryStatusUpdateListener accessoryStatusUpdateListener) {
        // Not implemented in mock module
    }

    @Override
    public void attachToBatteryStatusUpdates(AccessoryBatteryStatusUpdateListener accessoryStatusUpdateListener) {
        // Not implemented in mock module
    }

    @Override
    public void attachToCardStatusUpdates(AccessoryCardStatusUpdateListener accessoryStatusUpdateListener) {
        // Not implemented in mock module
    }

    @Override
    public void attachToInteractionEventsUpdates(AccessoryInteractionUpdateEventListener accessoryStatusUpdateListener) {
        // Not implemented in mock module
    }

    @Override
    public void attachToKeyPressedUpdates(AccessoryKeyUpdateListener accessoryStatusUpdateListener) {
        // Not implemented in mock module
    }
}
