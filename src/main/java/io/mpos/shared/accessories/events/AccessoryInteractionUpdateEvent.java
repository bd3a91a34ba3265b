package io.mpos.shared.accessories.events;

/**
 * A step of the shopper's PIN entry on the accessory.
 */
public enum AccessoryInteractionUpdateEvent {
    PIN_DIGITS_CHANGED,
    PIN_LAST_TRY,
    PIN_INCORRECT,
    PIN_OK,
    PIN_ENTRY_COMPLETED,
    PIN_ENTRY_ERROR,
    UNKNOWN
}
