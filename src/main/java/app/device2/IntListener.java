/*
 * Callback through which an operation reports one integer result.
 */
package app.device2;

public interface IntListener {
    void onResult(int result);
}
