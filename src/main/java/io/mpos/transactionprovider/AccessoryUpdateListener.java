/*
 * Callback pair for an accessory update. onStatusChanged reports progress and onCompleted reports
 * the end, each with the module, the accessory and the process details.
 */
package io.mpos.transactionprovider;

import io.mpos.accessories.Accessory;

/**
 * Updates of an accessory update.
 */
public interface AccessoryUpdateListener {
    void onStatusChanged(AccessoryModule accessoryModule, Accessory accessory, AccessoryProcessDetails accessoryProcessDetails);

    void onCompleted(AccessoryModule accessoryModule, Accessory accessory, AccessoryProcessDetails accessoryProcessDetails);
}
