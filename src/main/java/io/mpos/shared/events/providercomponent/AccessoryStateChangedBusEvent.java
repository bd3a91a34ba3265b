/*
 * Immutable event pairing an accessory with the state it entered; the constructor fixes both and
 * the getters return them unchanged.
 */
package io.mpos.shared.events.providercomponent;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryState;

/**
 * Posted when an accessory becomes idle or starts updating.
 */
public class AccessoryStateChangedBusEvent {

    private final Accessory accessory;
    /**
     * Stored as given, with no null check.
     */
    private final AccessoryState state;

    public AccessoryStateChangedBusEvent(Accessory accessory, AccessoryState state) {
        this.accessory = accessory;
        this.state = state;
    }

    public Accessory getAccessory() {
        return accessory;
    }

    public AccessoryState getState() {
        return state;
    }
}
