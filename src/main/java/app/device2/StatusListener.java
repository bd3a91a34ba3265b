/*
 * Callback that receives a numeric status code together with its text.
 */
package app.device2;

public interface StatusListener {
    void onStatus(int statusCode, String status);
}
