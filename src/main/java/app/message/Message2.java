/*
 * Base message that pairs a command type with the ResultCallback it was created with. Both fields
 * are public and final.
 */
package app.message;

import cardreader.CommandType;
import reader.protocol.ResultCallback;

public class Message2 {
    public final CommandType type;
    public final ResultCallback address;

    public Message2(CommandType source, ResultCallback callback) {
        this.type = source;
        this.address = callback;
    }
    public ResultCallback getAddress()
    {
        return address;
    }
    public CommandType getType()
    {
        return type;
    }
}
