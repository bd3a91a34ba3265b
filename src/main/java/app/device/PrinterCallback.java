package app.device;

public interface PrinterCallback
{
    boolean sendBytes(byte[] bytes);

    void setKeyState(int state);

    void cancelWait();

    void onLog(String message);
}
