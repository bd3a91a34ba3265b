/*
 * Immutable event pairing an accessory with the card event it reported; the constructor fixes both
 * and the getters read them back.
 */
package io.mpos.shared.events.accessorycomponent;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.events.AccessoryCardEvent;

/**
 * Posted when a card is inserted, swiped or removed at an accessory.
 */
public class AccessoryCardStateChangedBusEvent {

    private final Accessory accessory;
    /**
     * Kept as the same reference that was passed in.
     */
    private final AccessoryCardEvent cardEvent;

    public AccessoryCardStateChangedBusEvent(Accessory accessory, AccessoryCardEvent cardEvent) {
        this.accessory = accessory;
        this.cardEvent = cardEvent;
    }

    public Accessory getAccessory() {
        return accessory;
    }

    public AccessoryCardEvent getCardEvent() {
        return cardEvent;
    }
}
