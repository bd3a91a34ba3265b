package io.mpos.core.common.obfuscated;

import bolts.Task;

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

/**
 * Sends requests asynchronously and hands each outcome to the listener from a background task.
 */
public class OkHttpServiceWrapper implements HttpServiceWrapper {
    private static final String LOG_TAG = "OkHttpWrapper";
    private static final A4.w_2 JSON_MEDIA_TYPE = A4.w_2.f("application/json; charset=utf-8");
    private final A4.y_2 httpClient;
    private final v4.a_2 serializer;

    /**
     * Form-encoded path. Any non-GET method, or any non-null body, goes through buildFormBody. So
     * POST, PUT, PATCH or DELETE here need a non-null map, even an empty one, or this throws
     * before sending.
     */
    private A4.A_2 buildRequest(HttpMethod method, String url, Map<String, String> headerFields, Map<String, String> body) {
        A4.A_2.a_2 request;
        if (body != null || method != HttpMethod.GET) {
            request = new A4.A_2.a_2().s(url).h(A4.u_2.m(headerFields)).i(toHttpMethodName(method), buildFormBody(body));
        } else {
            request = new A4.A_2.a_2().s(url).h(A4.u_2.m(headerFields));
        }
        return request.b();
    }

    /**
     * JSON path. A GET never carries a body, so requestObject is ignored for it; other methods
     * always attach the serialized requestObject.
     */
    private <Q> A4.A_2 buildRequestWithBody(String url, HttpMethod method, Map<String, String> headerFields, Q requestObject) {
        A4.A_2.a_2 request = new A4.A_2.a_2().s(url).h(A4.u_2.m(headerFields));
        if (method != HttpMethod.GET) {
            request.i(toHttpMethodName(method), new JsonRequestBody<>(JSON_MEDIA_TYPE, requestObject, this.serializer));
        }
        return request.b();
    }

    /**
     * The file goes into a part named "file" with the application/zip type, whatever its
     * extension.
     */
    private A4.A_2 buildMultipartRequest(String url, Map<String, String> headerFields, File file) {
        if (file == null) {
            throw new IllegalArgumentException("Expected file parameter");
        }
        A4.x_2.a_2 builder = new A4.x_2.a_2().d(A4.x_2.n);
        builder.a("file", file.getName(), A4.B_2.create(A4.w_2.f("application/zip"), file));
        A4.x_2 body = builder.c();
        return new A4.A_2.a_2().s(url).h(A4.u_2.m(headerFields)).i(toHttpMethodName(HttpMethod.POST), body).b();
    }

    /**
     * Names and values are trimmed before the checks, so " id " becomes "id". A null key or value,
     * a name empty after trimming, or a NUL character in either throws, and nothing is sent.
     */
    private A4.B_2 buildFormBody(Map<String, String> body) {
        if (body == null) {
            throw new IllegalArgumentException("Expected map with body names and values");
        }
        A4.s_2.a_2 builder = new A4.s_2.a_2();
        for (Map.Entry<String, String> entry : body.entrySet()) {
            if (entry.getKey() == null || entry.getValue() == null) {
                throw new IllegalArgumentException("Body params cannot be null");
            }
            String name = entry.getKey().trim();
            String value = entry.getValue().trim();
            if (name.length() == 0 || name.indexOf(0) != -1 || value.indexOf(0) != -1) {
                throw new IllegalArgumentException("Unexpected body param: " + name + ": " + value);
            }
            builder.a(name, value);
        }
        return builder.b();
    }

    /**
     * Rules apply in order. 504 or 408 give a timeout before anything else; then the
     * authentication text, 401, 503 and 413. Anything else is parsed as a backend error body.
     */
    public static MposError mapResponseError(A4.C_2 response, v4.a_2 serializer) {
        Log.w(LOG_TAG, "Request failed: " + response + " ");
        // Joins s() and Z() for the messages below, e.g. "401: " followed by the Z() text.
        String finalError = response.s() + ": " + response.Z();
        if (response.s() != 504 && response.s() != 408) {
            if (response.Z() != null && response.Z().contains("authentication challenges")) {
                return new DefaultMposError(ErrorType.SERVER_AUTHENTICATION_FAILED, "Authentication failed. Have you provided the correct merchant id and merchant secret?, error=" + finalError);
            } else if (response.s() == 401) {
                return new DefaultMposError(ErrorType.SERVER_AUTHENTICATION_FAILED, "Authentication failed. Have you provided the correct merchant id and merchant secret?, error=" + finalError);
            } else if (response.s() == 503) {
                return new DefaultMposError(ErrorType.SERVER_UNAVAILABLE, "Service unavailable, error= " + finalError);
            } else if (response.s() == 413) {
                return new DefaultMposError(ErrorType.SERVER_PAYLOAD_EXCEEDED, "Server payload exceeded the maximum size");
            } else {
                String resultString = null;
                try {
                    resultString = response.j().I();
                    BackendErrorDTO backendError = (BackendErrorDTO) serializer.b(q4.l_2.b(BackendErrorDTO.class), resultString);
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
     * Only the catch-all case attaches the exception to the error; the others keep it only in the
     * message text.
     */
    public static MposError mapException(Exception exception) {
        String stackTrace = Arrays.toString(exception.getStackTrace());
        Log.w(LOG_TAG, "Request failed: " + exception + " " + stackTrace);
        // Handshake and certificate failures both map to SERVER_PINNING_WITH_REMOTE_FAILED.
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
     * The body is closed even when deserializing throws; that exception still propagates into the
     * background task.
     */
    private <T> T parseResponse(A4.C_2 response, Class<T> realType) {
        try {
            return (T) v4.y_2.a(this.serializer, q4.l_2.b(realType), response.j().j());
        } finally {
            response.j().close();
        }
    }

    /**
     * All five enum constants are listed, so the GET fallback is only reached by a constant not
     * named here.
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
     * A null request sends nothing, and the listener is never called.
     */
    private <T> void enqueue(final A4.y_2 httpClient, A4.A_2 request, final Class<T> realType, final HttpServiceListener<T> httpServiceListener) {
        if (request == null) {
            return;
        }
        httpClient.A(request).k(new A4.f_2() {
            @Override
            public void onFailure(A4.e_2 call, IOException exception) {
                Log.w(OkHttpServiceWrapper.LOG_TAG, "Failed:" + exception.getLocalizedMessage(), exception);
                Task.callInBackground(() -> handleException(httpServiceListener, exception)).continueWith(ListenerTaskContinuation.create("HTTP request failed", httpServiceListener));
            }

            @Override
            public void onResponse(A4.e_2 call, final A4.C_2 response) {
                Task callInBackground;
                String label;
                // X() picks the branch: true parses the body into realType, false maps the
                // response through mapResponseError.
                if (response.X()) {
                    callInBackground = Task.callInBackground(() -> handleSuccess(response, realType, httpServiceListener));
                    label = "HTTP successful request handling";
                } else {
                    callInBackground = Task.callInBackground(() -> handleFailure(httpServiceListener, response));
                    label = "HTTP unsuccessful request handling";
                }
                callInBackground.continueWith(ListenerTaskContinuation.create(label, httpServiceListener));
            }

            // The source is passed as null; ServiceBase's forwarding listener substitutes the
            // service.
            private Object handleFailure(HttpServiceListener httpServiceListener, A4.C_2 response) {
                httpServiceListener.onHTTPServiceFailure(null, OkHttpServiceWrapper.mapResponseError(response, serializer));
                return null;
            }

            private Object handleSuccess(A4.C_2 response, Class realType, HttpServiceListener httpServiceListener) {
                httpServiceListener.onHTTPServiceSuccess(null, OkHttpServiceWrapper.this.parseResponse(response, realType));
                return null;
            }

            private Object handleException(HttpServiceListener httpServiceListener, IOException exception) {
                httpServiceListener.onHTTPServiceFailure(null, OkHttpServiceWrapper.mapException(exception));
                return null;
            }
        });
    }

    private <T, Q> void enqueueRequest(A4.y_2 httpClient, HttpMethod method, String url, Class<T> realType, HttpServiceListener<T> httpServiceListener, Map<String, String> headerFields, Q requestObject) {
        enqueue(httpClient, buildRequestWithBody(url, method, headerFields, requestObject), realType, httpServiceListener);
    }

    /**
     * String variant. Success hands over the body text, or an empty string when j() yields null.
     */
    private <T> void enqueueString(A4.A_2 request, final HttpServiceListener<String> httpServiceListener) {
        if (request == null) {
            return;
        }
        // Unlike enqueue, failures are not logged here before dispatch; mapException still logs
        // them.
        this.httpClient.A(request).k(new A4.f_2() {
            @Override
            public void onFailure(A4.e_2 call, IOException exception) {
                Task.callInBackground(() -> handleException(httpServiceListener, exception)).continueWith(ListenerTaskContinuation.create("HTTP request failed", httpServiceListener));
            }

            @Override
            public void onResponse(A4.e_2 call, final A4.C_2 response) {
                Task callInBackground;
                String label;
                if (response.X()) {
                    callInBackground = Task.callInBackground(() -> handleSuccess(response, httpServiceListener));
                    label = "HTTP successful request handling";
                } else {
                    callInBackground = Task.callInBackground(() -> handleFailure(httpServiceListener, response));
                    label = "HTTP unsuccessful request handling";
                }
                callInBackground.continueWith(ListenerTaskContinuation.create(label, httpServiceListener));
            }

            private Object handleFailure(HttpServiceListener httpServiceListener, A4.C_2 response) {
                httpServiceListener.onHTTPServiceFailure(null, OkHttpServiceWrapper.mapResponseError(response, OkHttpServiceWrapper.this.serializer));
                return null;
            }

            private Object handleSuccess(A4.C_2 response, HttpServiceListener httpServiceListener) {
                A4.D_2 body = response.j();
                httpServiceListener.onHTTPServiceSuccess(null, body != null ? body.I() : "");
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
        // Form-encoded request; a null body is only accepted with GET.
        enqueueString(buildRequest(method, url, headerFields, body), response);
    }

    @Override
    public <T, Q> void sendRequest(HttpMethod method, String url, Class<T> realType, HttpServiceListener<T> response, Map<String, String> headerFields, Q requestObject) {
        enqueueRequest(this.httpClient, method, url, realType, response, headerFields, requestObject);
    }

    @Override
    public void sendFileRequest(String url, HttpServiceListener<String> response, Map<String, String> headerFields, File file) {
        // A null file returns quietly, so buildMultipartRequest never throws from here and the
        // listener gets no callback.
        if (file == null) {
            return;
        }
        enqueueString(buildMultipartRequest(url, headerFields, file), response);
    }

    public OkHttpServiceWrapper(A4.y_2 httpClient, v4.a_2 serializer) {
        this.httpClient = httpClient;
        this.serializer = serializer;
    }
}
