/*
 * A LoadFile command whose payload is the file data, plus a persistent flag returned by
 * getPersistent.
 */
package app.message;

import cardreader.CommandType;
import reader.protocol.ResultCallback;

public class LoadFileMessage extends CommandMessage {
    private final boolean persistent;

    public LoadFileMessage(byte[]data, boolean persistent, ResultCallback callback)
    {
        super(CommandType.LoadFile, data,callback);
        this.persistent = persistent;
    }

    public boolean getPersistent()
    {
        return persistent;
    }
}
