package io.mpos.shared.events.providercomponent;

import io.mpos.accessories.displayupdate.DisplayUpdateType;
import io.mpos.shared.accessories.displayupdate.DefaultDisplayUpdateSupport;

/**
 * Posted when the text an accessory shows changes: the lines (null for a PIN update), what kind of update it is, and the accessory details behind it.
 */
public class AccessoryDisplayedTextUpdateBusEvent {

    private final String[] lines;
    private final DisplayUpdateType displayUpdateType;
    private final DefaultDisplayUpdateSupport displayUpdateSupport;

    public AccessoryDisplayedTextUpdateBusEvent(String[] lines, DisplayUpdateType displayUpdateType, DefaultDisplayUpdateSupport displayUpdateSupport) {
        this.lines = lines;
        this.displayUpdateType = displayUpdateType;
        this.displayUpdateSupport = displayUpdateSupport;
    }

    public String[] getLines() {
        return lines;
    }

    public DisplayUpdateType getDisplayUpdateType() {
        return displayUpdateType;
    }

    public DefaultDisplayUpdateSupport getDisplayUpdateSupport() {
        return displayUpdateSupport;
    }
}
