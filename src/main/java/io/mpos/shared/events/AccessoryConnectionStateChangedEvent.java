/*
 * Immutable event value: the constructor fixes an accessory and its new connection state, and the
 * getters return both unchanged.
 */
package io.mpos.shared.events;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryConnectionState;

/**
 * Posted on the bus when the connection state of an accessory changes.
 */
public class AccessoryConnectionStateChangedEvent {

    /**
     * Final fields make both values visible to subscribers on any thread once the constructor
     * returns.
     */
    private final Accessory accessory;
    private final AccessoryConnectionState connectionState;

    public AccessoryConnectionStateChangedEvent(Accessory accessory, AccessoryConnectionState connectionState) {
        this.accessory = accessory;
        this.connectionState = connectionState;
    }

    public Accessory getAccessory() {
        return accessory;
    }

    public AccessoryConnectionState getConnectionState() {
        return connectionState;
    }
}
