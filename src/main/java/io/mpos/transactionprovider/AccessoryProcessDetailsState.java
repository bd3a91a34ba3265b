package io.mpos.transactionprovider;

/**
 * Coarse state of an accessory connect, update or disconnect.
 */
public enum AccessoryProcessDetailsState {
    CREATED,
    CONNECTING_TO_ACCESSORY,
    UPDATING_ACCESSORY,
    DISCONNECTING_FROM_ACCESSORY,
    COMPLETED,
    ABORTED,
    FAILED
}
