/*
 * Wraps a CommandWithTimeout in a message of type ProcessMessage together with its result
 * callback. toString prints the type and the wrapped command bytes in hex.
 */
package app.message;

import cardreader.CommandType;
import cardreader.CommandWithTimeout;
import util.HexFormatter;
import reader.protocol.ResultCallback;

public class ProcessMessage extends Message2 {
    private final CommandWithTimeout body;

    public ProcessMessage(ResultCallback address, CommandWithTimeout body)
    {
        super(CommandType.ProcessMessage, address);
        this.body = body;
    }

    public CommandWithTimeout getBody()
    {
        return body;
    }

    @Override
    public String toString() {
        // Reads the command bytes from the wrapped body each time the message is printed.
        return this.getClass().getSimpleName() + "{" +
                "Type=" + this.type +
                ", Command=" + HexFormatter.toHex(this.body.getCommandBytes()) +
                "}";
    }
}
