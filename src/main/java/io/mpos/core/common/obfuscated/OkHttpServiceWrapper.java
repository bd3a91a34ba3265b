/*
 * Implements the HTTP transport on OkHttp. The public send methods build a Request as a form, as
 * JSON through kotlinx serialization, or as a multipart zip upload, and enqueue it asynchronously.
 * The OkHttp callback hands the work to a Bolts background task. That task decodes a successful
 * body, maps an error status through mapResponseError, or maps an IOException through
 * mapException, and calls the listener with null as the service. A ListenerTaskContinuation
 * labelled by outcome follows each task. The client and serializer are set at construction and
 * shared by all requests.
 */
package io.mpos.core.common.obfuscated;

import bolts.Task;

import kotlinx.serialization.SerializersKt;
import kotlinx.serialization.json.Json;
import kotlinx.serialization.json.JvmStreamsKt;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.processors.payworks.services.response.DTOConversionHelper;
import io.mpos.shared.processors.payworks.services.response.dto.BackendErrorDTO;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

public class OkHttpServiceWrapper implements HttpServiceWrapper {
    private static final String LOG_TAG = "OkHttpWrapper";
    /**
     * Content type for JSON bodies only; the form body and the multipart upload use their own
     * types.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
    /**
     * Used by every call: enqueueString reads this field, and enqueue receives this same client
     * from sendRequest.
     */
    private final OkHttpClient httpClient;
    /**
     * Used both to write JSON request bodies and to read success and error bodies.
     */
    private final Json serializer;

    /**
     * Form-encoded path. Any non-GET method goes through buildFormBody; a GET never carries a body,
     * so the map is ignored for it. So POST, PUT, PATCH or DELETE here need a non-null map, even an
     * empty one, or this throws before sending.
     */
    private Request buildRequest(HttpMethod method, String url, Map<String, String> headerFields, Map<String, String> body) {
        Request.Builder request;
        if (method != HttpMethod.GET) {
            request = new Request.Builder().url(url).headers(Headers.of(headerFields)).method(toHttpMethodName(method), buildFormBody(body));
        } else {
            // No method is set on the builder, so OkHttp uses its default GET.
            request = new Request.Builder().url(url).headers(Headers.of(headerFields));
        }
        return request.build();
    }

    /**
     * JsonRequestBody serializes the request object with the shared serializer. For GET the object
     * is ignored and the builder's default GET applies, which is why getJson passes null.
     */
    private <Q> Request buildRequestWithBody(String url, HttpMethod method, Map<String, String> headerFields, Q requestObject) {
        Request.Builder request = new Request.Builder().url(url).headers(Headers.of(headerFields));
        if (method != HttpMethod.GET) {
            request.method(toHttpMethodName(method), new JsonRequestBody<>(JSON_MEDIA_TYPE, requestObject, this.serializer));
        }
        return request.build();
    }

    /**
     * Builds a POST with one form part named "file". The part carries the file's name and its
     * content typed as application/zip, whatever the file actually holds.
     */
    private Request buildMultipartRequest(String url, Map<String, String> headerFields, File file) {
        if (file == null) {
            throw new IllegalArgumentException("Expected file parameter");
        }
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.get("application/zip"), file));
        MultipartBody body = builder.build();
        return new Request.Builder().url(url).headers(Headers.of(headerFields)).method(toHttpMethodName(HttpMethod.POST), body).build();
    }

    /**
     * Every entry needs a non-null key and value. Both are trimmed, after which the name must be
     * non-empty and neither may contain a NUL character. For example, " a " with " b " is sent as
     * a=b, while a blank key throws. An empty map gives an empty form body.
     */
    private RequestBody buildFormBody(Map<String, String> body) {
        if (body == null) {
            throw new IllegalArgumentException("Expected map with body names and values");
        }
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : body.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                throw new IllegalArgumentException("Body params cannot be null");
            }
            String name = entry.getKey().trim();
            String value = entry.getValue().trim();
            if (name.length() == 0 || name.indexOf(0) != -1 || value.indexOf(0) != -1) {
                throw new IllegalArgumentException("Unexpected body param: " + name + ": " + value);
            }
            builder.add(name, value);
        }
        return builder.build();
    }

    /**
     * Maps a failed response to an MposError. A 504 or 408 gives SERVER_TIMEOUT. Otherwise, an
     * authentication message or a 401 gives SERVER_AUTHENTICATION_FAILED, a 503 gives
     * SERVER_UNAVAILABLE and a 413 gives SERVER_PAYLOAD_EXCEEDED. Any other status has its body
     * decoded as a backend error DTO and converted by DTOConversionHelper.
     */
    public static MposError mapResponseError(Response response, Json serializer) {
        Log.w(LOG_TAG, "Request failed: " + response + " ");
        // Joins code() and message() for the messages below, e.g. "401: " followed by the message() text.
        String finalError = response.code() + ": " + response.message();
        if (response.code() != 504 && response.code() != 408) {
            // This test comes before the status checks, so a 503 whose message contains
            // "authentication challenges" still maps to SERVER_AUTHENTICATION_FAILED.
            if (response.message() != null && response.message().contains("authentication challenges")) {
                return new DefaultMposError(ErrorType.SERVER_AUTHENTICATION_FAILED, "Authentication failed. Have you provided the correct merchant id and merchant secret?, error=" + finalError);
            } else if (response.code() == 401) {
                return new DefaultMposError(ErrorType.SERVER_AUTHENTICATION_FAILED, "Authentication failed. Have you provided the correct merchant id and merchant secret?, error=" + finalError);
            } else if (response.code() == 503) {
                return new DefaultMposError(ErrorType.SERVER_UNAVAILABLE, "Service unavailable, error= " + finalError);
            } else if (response.code() == 413) {
                return new DefaultMposError(ErrorType.SERVER_PAYLOAD_EXCEEDED, "Server payload exceeded the maximum size");
            } else {
                String resultString = null;
                try {
                    // Reading consumes the body, so the text is kept for the fallback message. If
                    // body() is null, the NullPointerException is caught and resultString stays
                    // null, so the message ends in "null". For example, a 500 with an undecodable
                    // body yields SERVER_INVALID_RESPONSE holding the raw text.
                    resultString = response.body().string();
                    BackendErrorDTO backendError = (BackendErrorDTO) serializer.decodeFromString(SerializersKt.serializer(BackendErrorDTO.class), resultString);
                    return new DTOConversionHelper().createMposError(backendError);
                } catch (Exception e) {
                    Log.w(LOG_TAG, "result of error mapping: " + e.getLocalizedMessage());
                    return new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "Invalid response from server=" + resultString);
                }
            }
        } else {
            return new DefaultMposError(ErrorType.SERVER_TIMEOUT, "Service timeout, error=" + finalError);
        }
    }

    /**
     * SSL handshake and certificate exceptions become SERVER_PINNING_WITH_REMOTE_FAILED and socket
     * timeouts become SERVER_TIMEOUT. Anything else becomes SERVER_UNAVAILABLE, with the exception
     * attached through add.
     */
    public static MposError mapException(Exception exception) {
        String stackTrace = Arrays.toString(exception.getStackTrace());
        Log.w(LOG_TAG, "Request failed: " + exception + " " + stackTrace);
        if (exception instanceof SSLHandshakeException) {
            return new DefaultMposError(ErrorType.SERVER_PINNING_WITH_REMOTE_FAILED, "SSL endpoint could not be verified. Please make sure you are able to connect directly to our backend. error=" + exception);
        } else if (exception instanceof CertificateException) {
            return new DefaultMposError(ErrorType.SERVER_PINNING_WITH_REMOTE_FAILED, "SSL endpoint could not be verified. Please make sure you are able to connect directly to our backend. error=" + exception);
        } else if (exception instanceof SocketTimeoutException) {
            return new DefaultMposError(ErrorType.SERVER_TIMEOUT, "Server timeout, error=" + exception);
        } else {
            DefaultMposError defaultMposError = new DefaultMposError(ErrorType.SERVER_UNAVAILABLE, "Server unavailable, error=" + exception);
            defaultMposError.add(exception);
            return defaultMposError;
        }
    }

    /**
     * Streams the body straight into realType. The finally closes the body even when decoding
     * throws. That exception then leaves handleSuccess without any listener call, so only the
     * continuation's task sees it.
     */
    private <T> T parseResponse(Response response, Class<T> realType) {
        try {
            return (T) JvmStreamsKt.decodeFromStream(this.serializer, SerializersKt.serializer(realType), response.body().byteStream());
        } finally {
            response.body().close();
        }
    }

    /**
     * Every constant maps to its own name, so the GET default is reached only by a constant that
     * has no case here. A null method throws NullPointerException at the switch.
     */
    private String toHttpMethodName(HttpMethod method) {
        switch (method) {
            case GET:
            case POST:
            case PUT:
            case DELETE:
            case PATCH:
                return method.name();
            default:
                return "GET";
        }
    }

    /**
     * A null request is dropped without calling the listener. The builders here return a request
     * or throw, so they never produce null.
     */
    private <T> void enqueue(final OkHttpClient httpClient, Request request, final Class<T> realType, final HttpServiceListener<T> httpServiceListener) {
        if (request == null) {
            return;
        }
        // OkHttp calls back on its own dispatcher thread. Each handler is moved into
        // Task.callInBackground, so the listener runs on a Bolts background thread, and
        // continueWith then attaches the labelled continuation.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                Log.w(OkHttpServiceWrapper.LOG_TAG, "Failed:" + exception.getLocalizedMessage(), exception);
                Task.callInBackground(() -> handleException(httpServiceListener, exception)).continueWith(ListenerTaskContinuation.create("HTTP request failed", httpServiceListener));
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Task callInBackground;
                String label;
                // isSuccessful() picks the branch: true parses the body into realType, false maps the
                // response through mapResponseError.
                if (response.isSuccessful()) {
                    callInBackground = Task.callInBackground(() -> handleSuccess(response, realType, httpServiceListener));
                    label = "HTTP successful request handling";
                } else {
                    callInBackground = Task.callInBackground(() -> handleFailure(httpServiceListener, response));
                    label = "HTTP unsuccessful request handling";
                }
                callInBackground.continueWith(ListenerTaskContinuation.create(label, httpServiceListener));
            }

            // The response is closed in finally after the listener returns, even when mapping or
            // the listener throws.
            private Object handleFailure(HttpServiceListener httpServiceListener, Response response) {
                try {
                    httpServiceListener.onHTTPServiceFailure(null, OkHttpServiceWrapper.mapResponseError(response, serializer));
                } finally {
                    response.close();
                }
                return null;
            }

            // parseResponse closes the body itself, so the response is not closed here.
            private Object handleSuccess(Response response, Class realType, HttpServiceListener httpServiceListener) {
                httpServiceListener.onHTTPServiceSuccess(null, OkHttpServiceWrapper.this.parseResponse(response, realType));
                return null;
            }

            // A transport failure has no response, so only the exception is mapped.
            private Object handleException(HttpServiceListener httpServiceListener, IOException exception) {
                httpServiceListener.onHTTPServiceFailure(null, OkHttpServiceWrapper.mapException(exception));
                return null;
            }
        });
    }

    private <T, Q> void enqueueRequest(OkHttpClient httpClient, HttpMethod method, String url, Class<T> realType, HttpServiceListener<T> httpServiceListener, Map<String, String> headerFields, Q requestObject) {
        enqueue(httpClient, buildRequestWithBody(url, method, headerFields, requestObject), realType, httpServiceListener);
    }

    /**
     * String variant. Success hands over the body text, or an empty string when body() yields null.
     */
    private <T> void enqueueString(Request request, final HttpServiceListener<String> httpServiceListener) {
        if (request == null) {
            return;
        }
        // Unlike enqueue, this callback does not log the failure first; mapException still logs it
        // with its stack trace.
        this.httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException exception) {
                Task.callInBackground(() -> handleException(httpServiceListener, exception)).continueWith(ListenerTaskContinuation.create("HTTP request failed", httpServiceListener));
            }

            @Override
            public void onResponse(Call call, final Response response) {
                Task callInBackground;
                String label;
                if (response.isSuccessful()) {
                    callInBackground = Task.callInBackground(() -> handleSuccess(response, httpServiceListener));
                    label = "HTTP successful request handling";
                } else {
                    callInBackground = Task.callInBackground(() -> handleFailure(httpServiceListener, response));
                    label = "HTTP unsuccessful request handling";
                }
                callInBackground.continueWith(ListenerTaskContinuation.create(label, httpServiceListener));
            }

            private Object handleFailure(HttpServiceListener httpServiceListener, Response response) {
                try {
                    httpServiceListener.onHTTPServiceFailure(null, OkHttpServiceWrapper.mapResponseError(response, OkHttpServiceWrapper.this.serializer));
                } finally {
                    response.close();
                }
                return null;
            }

            // body.string() reads the whole body into memory and closes it. If reading fails, the
            // IOException leaves the task without any listener call.
            private Object handleSuccess(Response response, HttpServiceListener httpServiceListener) throws IOException {
                ResponseBody body = response.body();
                httpServiceListener.onHTTPServiceSuccess(null, body != null ? body.string() : "");
                return null;
            }

            private Object handleException(HttpServiceListener httpServiceListener, IOException exception) {
                httpServiceListener.onHTTPServiceFailure(null, OkHttpServiceWrapper.mapException(exception));
                return null;
            }
        });
    }

    @Override
    public void sendRequest(HttpMethod method, String url, HttpServiceListener<String> response, Map<String, String> headerFields, Map<String, String> body) {
        enqueueString(buildRequest(method, url, headerFields, body), response);
    }

    @Override
    public <T, Q> void sendRequest(HttpMethod method, String url, Class<T> realType, HttpServiceListener<T> response, Map<String, String> headerFields, Q requestObject) {
        enqueueRequest(this.httpClient, method, url, realType, response, headerFields, requestObject);
    }

    @Override
    public void sendFileRequest(String url, HttpServiceListener<String> response, Map<String, String> headerFields, File file) {
        if (file == null) {
            return;
        }
        enqueueString(buildMultipartRequest(url, headerFields, file), response);
    }

    /**
     * Both dependencies are used as given; the wrapper creates no client of its own.
     */
    public OkHttpServiceWrapper(OkHttpClient httpClient, Json serializer) {
        this.httpClient = httpClient;
        this.serializer = serializer;
    }
}
