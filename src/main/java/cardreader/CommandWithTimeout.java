/*
 * Holds one reader command as raw bytes together with the timeout that goes with it, decoding the
 * Base64 text once in the constructor so later reads need no further work.
 */
package cardreader;

import android.util.Base64;

import app.reader.listener.StringBuilderUtil;
import util.HexFormatter;

public class CommandWithTimeout {

    private final byte[] mCommandBytes;
    private final int mTimeout;

    public CommandWithTimeout(String commandString, int timeout) {
        this.mTimeout = timeout;
        // Flag 2 is Base64.NO_WRAP; text that is not valid Base64 makes decode throw
        // IllegalArgumentException here, so no object is built.
        mCommandBytes = Base64.decode(commandString, 2);
    }

    public byte[] getCommandBytes() {
        // Returns the stored array itself, so changes by a caller alter this command.
        return this.mCommandBytes;
    }

    public int getTimeout() {
        return this.mTimeout;
    }

    @Override
    public String toString() {
        final StringBuilder sb = StringBuilderUtil.newBuilder("CommandWithTimeout{mCommandBytes=");
        sb.append(HexFormatter.toHex(this.mCommandBytes));
        sb.append(", mTimeout=").append(this.mTimeout);
        sb.append('}');
        return sb.toString();
    }
}
