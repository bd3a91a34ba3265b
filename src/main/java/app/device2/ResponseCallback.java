/*
 * Receives an HTTP call's outcome: an exception with a message, or code, headers and body.
 */
package app.device2;

import okhttp3.Headers;

public interface ResponseCallback {
    void onFailure(Exception ex, String message);
    void onResponse(int code, Headers headers, String body);
}
