/*
 * Abstraction over the HTTP transport, with form-encoded, JSON-object and multipart file requests,
 * each answering through an HttpServiceListener.
 */
package io.mpos.core.common.obfuscated;

import java.io.File;
import java.util.Map;

public interface HttpServiceWrapper {

    enum HttpMethod {
        GET,
        POST,
        PUT,
        DELETE,
        PATCH
    }

    void sendFileRequest(String url, HttpServiceListener<String> response, Map<String, String> headerFields, File file);

    /**
     * Map-body variant whose listener receives the response as a String.
     */
    void sendRequest(HttpMethod method, String url, HttpServiceListener<String> response, Map<String, String> headerFields, Map<String, String> body);

    <T, Q> void sendRequest(HttpMethod method, String url, Class<T> realType, HttpServiceListener<T> response, Map<String, String> headerFields, Q billableObject);
}
