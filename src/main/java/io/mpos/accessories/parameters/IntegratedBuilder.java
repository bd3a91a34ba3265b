package io.mpos.accessories.parameters;

import io.mpos.accessories.AccessoryFamily;

import java.util.Locale;

/**
 * Builds the parameters of an accessory built into the device the app runs on.
 */
public class IntegratedBuilder {
    final AccessoryFamily accessoryFamily;
    String[] idleText;
    Locale locale;

    IntegratedBuilder(AccessoryFamily accessoryFamily) {
        this.accessoryFamily = accessoryFamily;
    }

    /**
     * The lines shown on the accessory while it is idle.
     */
    public IntegratedBuilder idleText(String... idleText) {
        this.idleText = idleText;
        return this;
    }

    /**
     * The locale for the accessory's texts, instead of the toolkit's.
     */
    public IntegratedBuilder locale(Locale locale) {
        this.locale = locale;
        return this;
    }

    public AccessoryParameters build() {
        return new AccessoryParameters(this);
    }
}
