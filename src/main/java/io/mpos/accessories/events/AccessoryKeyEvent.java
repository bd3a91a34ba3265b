package io.mpos.accessories.events;

/**
 * A key pressed on the accessory.
 */
public enum AccessoryKeyEvent {
    UNKNOWN,
    OK,
    CANCEL,
    BACK,
    NUMERIC
}
