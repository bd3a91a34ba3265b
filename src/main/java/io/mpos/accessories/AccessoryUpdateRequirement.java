package io.mpos.accessories;

import java.util.Set;

/**
 * Which parts of an accessory need an update, and whether one is available.
 */
public interface AccessoryUpdateRequirement {

    AccessoryUpdateRequirementStatus getUpdateRequirementStatus();

    Set<AccessoryUpdateRequirementComponent> getRequiredComponents();

    boolean affects(AccessoryUpdateRequirementComponent component);
}
