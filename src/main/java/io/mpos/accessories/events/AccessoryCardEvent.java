package io.mpos.accessories.events;

/**
 * What happened with a card at the accessory.
 */
public enum AccessoryCardEvent {
    UNKNOWN,
    INSERTED,
    SWIPED,
    REMOVED
}
