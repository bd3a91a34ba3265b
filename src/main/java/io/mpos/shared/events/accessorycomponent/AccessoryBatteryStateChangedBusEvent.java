/*
 * Immutable event carrying an accessory, its battery state and its battery level; the constructor
 * fixes all three and the getters return them unchanged.
 */
package io.mpos.shared.events.accessorycomponent;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.AccessoryBatteryState;

/**
 * Posted when the battery of an accessory changes.
 */
public class AccessoryBatteryStateChangedBusEvent {

    private final Accessory accessory;
    private final AccessoryBatteryState batteryState;
    /**
     * Stored exactly as passed in; no range is checked or clamped here.
     */
    private final int batteryLevel;

    public AccessoryBatteryStateChangedBusEvent(Accessory accessory, AccessoryBatteryState batteryState, int batteryLevel) {
        this.accessory = accessory;
        this.batteryState = batteryState;
        this.batteryLevel = batteryLevel;
    }

    public Accessory getAccessory() {
        return accessory;
    }

    public AccessoryBatteryState getBatteryState() {
        return batteryState;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }
}
