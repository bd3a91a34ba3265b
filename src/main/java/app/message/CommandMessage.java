/*
 * A Message2 that also carries a raw command payload. Its toString prints the message type and the
 * payload in hex.
 */
package app.message;

import cardreader.CommandType;
import util.HexFormatter;
import reader.protocol.ResultCallback;

public class CommandMessage extends Message2 {
    /**
     * Stored as passed in. getPayload returns this same array, so changes by the caller stay
     * visible.
     */
    private final byte[] payload;
    public CommandMessage(CommandType command, byte[] payload,
                          ResultCallback address)
    {
        super(command, address);
        this.payload = payload;
    }
    public byte[]getPayload()
    {
        return payload;
    }
    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "{" +
                "Type=" + this.type +
                ", Command=" + HexFormatter.toHex(this.getPayload()) +
                "}";
    }
}
