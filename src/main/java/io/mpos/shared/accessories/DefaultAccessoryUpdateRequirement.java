/*
 * Tracks whether an accessory needs an update and which of its components are affected. It starts
 * as NO_UPDATE_AVAILABLE with no components. Callers add a component when it needs updating and
 * remove it once it has been updated, while affects and getRequiredComponents read the current
 * set. Every method is synchronized on the instance, so the status and the set can be changed and
 * read from different threads. Readers get a snapshot copy rather than the live set.
 */
package io.mpos.shared.accessories;

import io.mpos.accessories.AccessoryUpdateRequirement;
import io.mpos.accessories.AccessoryUpdateRequirementComponent;
import io.mpos.accessories.AccessoryUpdateRequirementStatus;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

/**
 * The update requirement of an accessory as the update check finds it; components are added when
 * they need an update and removed once they have been updated.
 */
public class DefaultAccessoryUpdateRequirement implements AccessoryUpdateRequirement {

    private AccessoryUpdateRequirementStatus mStatus = AccessoryUpdateRequirementStatus.NO_UPDATE_AVAILABLE;
    /**
     * An EnumSet keyed by the component enum. Adding a component twice keeps one entry, and
     * removing an absent one does nothing.
     */
    private final Set<AccessoryUpdateRequirementComponent> mRequiredComponents =
            EnumSet.noneOf(AccessoryUpdateRequirementComponent.class);

    public DefaultAccessoryUpdateRequirement() {
    }

    public DefaultAccessoryUpdateRequirement(AccessoryUpdateRequirementStatus status, Set<AccessoryUpdateRequirementComponent> requiredComponents) {
        mStatus = status;
        // Copies the given set, so later changes to the caller's set do not reach this object. A
        // null set makes addAll throw NullPointerException.
        mRequiredComponents.addAll(requiredComponents);
    }

    @Override
    public synchronized AccessoryUpdateRequirementStatus getUpdateRequirementStatus() {
        return mStatus;
    }

    public synchronized void setAccessoryUpdateRequirementStatus(AccessoryUpdateRequirementStatus status) {
        mStatus = status;
    }

    @Override
    public synchronized Set<AccessoryUpdateRequirementComponent> getRequiredComponents() {
        // EnumSet.copyOf works here even when the set is empty, because its argument is an
        // EnumSet. Wrapping the copy means callers neither see later changes nor can modify the
        // result.
        return Collections.unmodifiableSet(EnumSet.copyOf(mRequiredComponents));
    }

    public synchronized void addRequiredComponent(AccessoryUpdateRequirementComponent component) {
        mRequiredComponents.add(component);
    }

    public synchronized void removeRequiredComponent(AccessoryUpdateRequirementComponent component) {
        mRequiredComponents.remove(component);
    }

    @Override
    public synchronized boolean affects(AccessoryUpdateRequirementComponent component) {
        return mRequiredComponents.contains(component);
    }

    @Override
    public synchronized String toString() {
        return "DefaultAccessoryUpdateRequirement{status=" + mStatus + ", requiredComponents=" + mRequiredComponents + "}";
    }
}
