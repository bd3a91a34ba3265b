package io.mpos.accessories;

/**
 * What an accessory is busy with.
 */
public enum AccessoryState {
    UNKNOWN,
    IDLE,
    UPDATING
}
