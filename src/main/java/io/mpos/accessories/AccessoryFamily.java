package io.mpos.accessories;

/**
 * The maker and model line of a card reader accessory.
 */
public enum AccessoryFamily {
    UNKNOWN,
    MOCK,
    MIURA_MPI,
    VERIFONE_VIPA,
    BBPOS_CHIPPER,
    BBPOS_WISEPAD,
    INGENICO,
    PAX
}
