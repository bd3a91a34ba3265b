package io.mpos.accessories.parameters;

import io.mpos.accessories.AccessoryFamily;

import java.util.Locale;

/**
 * Builds the parameters of the mock accessory.
 */
public class MockBuilder {
    final AccessoryFamily accessoryFamily;
    String[] idleText;
    Locale locale;
    boolean keepAlive;

    MockBuilder(AccessoryFamily accessoryFamily) {
        this.accessoryFamily = accessoryFamily;
    }

    /**
     * The lines shown on the accessory while it is idle.
     */
    public MockBuilder idleText(String... idleText) {
        this.idleText = idleText;
        return this;
    }

    /**
     * The locale for the accessory's texts, instead of the toolkit's.
     */
    public MockBuilder locale(Locale locale) {
        this.locale = locale;
        return this;
    }

    /**
     * Keeps the connection to the accessory open between transactions.
     */
    public MockBuilder keepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    public AccessoryParameters build() {
        return new AccessoryParameters(this);
    }
}
