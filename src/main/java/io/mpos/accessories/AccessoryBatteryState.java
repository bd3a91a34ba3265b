package io.mpos.accessories;

/**
 * Battery/charging state of an accessory.
 */
public enum AccessoryBatteryState {
    UNKNOWN,
    CRITICAL,
    UNPLUGGED,
    CHARGING,
    FULL
}
