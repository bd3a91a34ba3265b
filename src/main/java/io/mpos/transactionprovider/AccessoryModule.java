package io.mpos.transactionprovider;

import io.mpos.accessories.Accessory;

import java.util.List;

/**
 * Connects to and manages the accessories of a transaction provider.
 */
public interface AccessoryModule {

    List<Accessory> getConnectedAccessories();

    /**
     * Disconnects the accessory and reports the progress to the listener.
     */
    void disconnectFromAccessory(Accessory accessory, AccessoryDisconnectListener2 listener);
}
