/*
 * Receives printer bytes, key-wait states, wait cancellation and log messages from PrintSpooler.
 */
package app.device;

public interface PrinterCallback
{
    boolean sendBytes(byte[] bytes);

    void onPrinterPressKeyToContinue(int state);

    void cancelWait();

    void onLog(String message);
}
