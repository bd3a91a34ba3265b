/*
 * Receives a handler's result as a string-to-string map, or the error that prevented it.
 */
package io.mpos.accessories.miura.obfuscated;

import io.mpos.errors.MposError;

import java.util.Map;

public interface DataResultListener {
    void onResult(MiuraResponseHandler handler, Map<String, String> resultMap);

    void onError(MiuraResponseHandler handler, MposError error);
}
