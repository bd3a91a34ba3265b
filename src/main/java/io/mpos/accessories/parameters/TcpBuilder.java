package io.mpos.accessories.parameters;

import io.mpos.accessories.AccessoryFamily;

import java.util.Locale;

/**
 * Builds the parameters of an accessory reached over TCP at a host and port.
 */
public class TcpBuilder {
    final AccessoryFamily accessoryFamily;
    String[] idleText;
    Locale locale;
    boolean keepAlive;
    final String remote;
    final int port;

    TcpBuilder(AccessoryFamily accessoryFamily, String remote, int port) {
        this.accessoryFamily = accessoryFamily;
        this.remote = remote;
        this.port = port;
    }

    /**
     * The lines shown on the accessory while it is idle.
     */
    public TcpBuilder idleText(String... idleText) {
        this.idleText = idleText;
        return this;
    }

    /**
     * The locale for the accessory's texts, instead of the toolkit's.
     */
    public TcpBuilder locale(Locale locale) {
        this.locale = locale;
        return this;
    }

    /**
     * Keeps the connection to the accessory open between transactions.
     */
    public TcpBuilder keepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
        return this;
    }

    public AccessoryParameters build() {
        return new AccessoryParameters(this);
    }
}
