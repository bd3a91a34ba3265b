package io.mpos.accessories;

/**
 * How the SDK talks to an accessory. The platform toolkit routes on the position of each constant
 * (0 unknown, 2 Bluetooth, 3 TCP, 5 integrated), so the order must stay as it is.
 */
public enum AccessoryConnectionType {
    UNKNOWN,
    AUDIO_JACK,
    EXTERNAL_ACCESSORY,
    TCP,
    SERIAL_PORT,
    INTEGRATED
}
