package io.mpos.accessories;

/**
 * The concrete accessory model.
 */
public enum AccessoryType {
    UNKNOWN,
    MOCK,
    MIURA_M007,
    MIURA_M010,
    MIURA_SHUTTLE
}
