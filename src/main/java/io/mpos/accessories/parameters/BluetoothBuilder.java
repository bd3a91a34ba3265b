package io.mpos.accessories.parameters;

import io.mpos.accessories.AccessoryFamily;

import java.util.Locale;

/**
 * Builds the parameters of an accessory paired over Bluetooth; a name or address prefix narrows which paired device is used.
 */
public class BluetoothBuilder {
    final AccessoryFamily accessoryFamily;
    String[] idleText = {};
    Locale locale;
    boolean keepAlive;
    String bluetoothNamePrefix;
    String bluetoothAddressPrefix;

    BluetoothBuilder(AccessoryFamily accessoryFamily) {
        this.accessoryFamily = accessoryFamily;
    }

    public BluetoothBuilder namePrefix(String namePrefix) {
        this.bluetoothNamePrefix = namePrefix;
        return this;
    }

    public BluetoothBuilder addressPrefix(String addressPrefix) {
        this.bluetoothAddressPrefix = addressPrefix;
        return this;
    }

    /**
     * The lines shown on the accessory while it is idle.
     */
    public BluetoothBuilder idleText(String... idleText) {
        this.idleText = idleText;
        return this;
    }

    /**
     * The locale for the accessory's texts, instead of the toolkit's.
     */
    public BluetoothBuilder locale(Locale locale) {
        this.locale = locale;
        return this;
    }

    /**
     * Keeps the connection to the accessory open between transactions.
     */
    public BluetoothBuilder keepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    public AccessoryParameters build() {
        return new AccessoryParameters(this);
    }
}
