package io.mpos.accessories.parameters;

import io.mpos.accessories.AccessoryFamily;

import java.util.Locale;

/**
 * Builds the parameters of an accessory on a serial port, with an optional second port.
 */
public class SerialPortBuilder {
    final AccessoryFamily accessoryFamily;
    String[] idleText;
    Locale locale;
    boolean keepAlive;
    final String serialPortName;
    String secondaryPortName;

    SerialPortBuilder(AccessoryFamily accessoryFamily, String serialPortName) {
        this.accessoryFamily = accessoryFamily;
        this.serialPortName = serialPortName;
    }

    public SerialPortBuilder secondaryPortName(String secondaryPortName) {
        this.secondaryPortName = secondaryPortName;
        return this;
    }

    /**
     * The lines shown on the accessory while it is idle.
     */
    public SerialPortBuilder idleText(String... idleText) {
        this.idleText = idleText;
        return this;
    }

    /**
     * The locale for the accessory's texts, instead of the toolkit's.
     */
    public SerialPortBuilder locale(Locale locale) {
        this.locale = locale;
        return this;
    }

    /**
     * Keeps the connection to the accessory open between transactions.
     */
    public SerialPortBuilder keepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    public AccessoryParameters build() {
        return new AccessoryParameters(this);
    }
}
