package io.mpos.accessories;

/**
 * Whether an update is available for an accessory and whether it must be installed.
 */
public enum AccessoryUpdateRequirementStatus {
    NO_UPDATE_AVAILABLE,
    UPDATE_AVAILABLE_AND_REQUIRED
}
