package io.mpos.accessories;

/**
 * The parts of an accessory an update may be required for.
 */
public enum AccessoryUpdateRequirementComponent {
    SOFTWARE,
    FIRMWARE,
    CONFIGURATION,
    SECURITY
}
