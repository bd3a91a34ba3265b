package io.mpos.accessories;

/**
 * Whether an accessory is connected.
 */
public enum AccessoryConnectionState {
    UNKNOWN,
    DISCONNECTED,
    CONFIGURING_COMMUNICATION_LINK,
    CONNECTED,
    CONNECTED_BUT_UNAVAILABLE
}
