/*
 * Holds one shared OkHttp media type for UTF-8 JSON bodies, built once when the class loads.
 */
package app.device2;

import okhttp3.MediaType;

public abstract class JsonMedia {
    private static final MediaType jsonMediaType = MediaType.Companion.get("application/json; " +
            "charset=utf-8");

    public static final MediaType getJsonMediaType() {
        return jsonMediaType;
    }
}
