/*
 * Immutable event pairing an accessory with the key event it reported; the constructor fixes both
 * and the getters return them unchanged.
 */
package io.mpos.shared.events.accessorycomponent;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.events.AccessoryKeyEvent;

/**
 * Posted when a key is pressed on an accessory.
 */
public class AccessoryKeyPressedBusEvent {

    private final Accessory accessory;
    /**
     * Same object as passed in; nothing here copies it.
     */
    private final AccessoryKeyEvent keyEvent;

    public AccessoryKeyPressedBusEvent(Accessory accessory, AccessoryKeyEvent keyEvent) {
        this.accessory = accessory;
        this.keyEvent = keyEvent;
    }

    public Accessory getAccessory() {
        return accessory;
    }

    public AccessoryKeyEvent getKeyEvent() {
        return keyEvent;
    }
}
