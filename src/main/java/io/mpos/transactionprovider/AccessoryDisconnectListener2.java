/*
 * Callback pair for an accessory disconnect. Unlike the connect and update listeners, it receives
 * the accessory's parameters in place of the AccessoryModule, with the same details object.
 */
package io.mpos.transactionprovider;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.parameters.AccessoryParameters;

/**
 * Updates of an accessory disconnect.
 */
public interface AccessoryDisconnectListener2 {
    void onStatusChanged(Accessory accessory, AccessoryParameters accessoryParameters, AccessoryProcessDetails accessoryProcessDetails);

    void onCompleted(Accessory accessory, AccessoryParameters accessoryParameters, AccessoryProcessDetails accessoryProcessDetails);
}
