package io.mpos.accessories;

/**
 * An accessory that can switch into an accessibility mode for visually impaired shoppers, in which
 * its PIN entry is guided by speech.
 */
public interface AccessibilityModeFriendlyAccessory {

    boolean isAccessibilityModeSupported();

    /**
     * @return whether the accessory accepted the change
     */
    boolean setAccessibilityModeEnabled(boolean enabled);
}
