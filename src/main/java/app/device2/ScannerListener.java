/*
 * Interface a scanning component uses to check readiness and show an error text.
 */
package app.device2;

public interface ScannerListener {
    boolean isReady();
    void showError(String text);
}
