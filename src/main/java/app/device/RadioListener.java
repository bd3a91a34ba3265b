package app.device;

import app.reader.protocol.RequestFrame;
import app.reader.protocol.ResponseFrame;

/**
 * Events of the radio link to the S-Box server (see RadioInterface).
 */
public interface RadioListener
{
    /** The server answered the given request. */
    void onCommand(RequestFrame request);

    /** A data frame arrived from the server. */
    void onResult(ResponseFrame frame);

    void onMessage(String text);

    /** Called before a request goes out, to fill in the status bits and position. */
    void onResultCode(RequestFrame request);

    void onRecord(String path, byte[] b, String hash);

    void onFlag(boolean md5_changed);

    void onProgress(int type);
}
