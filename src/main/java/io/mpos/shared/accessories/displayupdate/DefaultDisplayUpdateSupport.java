package io.mpos.shared.accessories.displayupdate;

import io.mpos.accessories.Accessory;

/**
 * What a display update refers to: the accessory that shows it (null when not tied to one).
 */
public class DefaultDisplayUpdateSupport {

    private final Accessory mAccessory;

    public DefaultDisplayUpdateSupport(Accessory accessory) {
        mAccessory = accessory;
    }

    public Accessory getAccessory() {
        return mAccessory;
    }
}
