package app.device;

import app.reader.protocol.RequestFrame;
import app.reader.protocol.ResponseFrame;

public interface ResponseListener
{
    void onCommand(RequestFrame request);

    void onFrame(ResponseFrame frame);

    void onMessage(String text);

    void onResult(RequestFrame request);

    void onRecord(String path, byte[] b, String hash);

    void onFlag(boolean md5_changed);

    void onProgress(int type);
}
