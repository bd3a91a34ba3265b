/*
 * Sends a JSON request body over HTTP and turns the reply into a JSONObject result or a
 * JsonRpcException failure. The constructor derives a base client once, attaching a proxy in proxy
 * mode. For each call, doJSONRequest starts from that base client and adds headers, a
 * route-dependent duration and interceptors. It then sends the serialized request and checks the
 * reply with resultIsValidJSON. From the send onward, the result or failure is reported to
 * JsonRpcLogger before the method returns or throws, and certificate failures are also reported to
 * analytics.
 */
package com.fenvevo.merchant.reader.jsonRpcUtilities;

import A4.A_2;
import A4.B_2;
import A4.C_2;
import A4.w_2;
import A4.y_2;

import C1.a_2;

import android.os.Build;
import android.text.TextUtils;

import com.fenvevo.analyticskit.Analytics;
import com.fenvevo.base.common.config.model.DeviceInformation;
import com.fenvevo.base.common.environment.EnvironmentHandler;
import com.fenvevo.merchant.reader.R;
import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.identitylib.network.LoginInterceptor;
import com.fenvevo.merchant.reader.models.OrderModel;
import com.fenvevo.merchant.reader.monitoring.cube.JsonRpcLogger;
import com.fenvevo.merchant.reader.monitoring.reader.ReaderObservabilityAdapterApi;
import com.fenvevo.merchant.reader.network.ScreenAndReaderCommandsInterceptor;
import com.fenvevo.merchant.reader.tracking.AppMonitoringTracking;
import com.fenvevo.merchant.reader.util.StringUtils;
import com.fenvevo.merchant.reader.util.Utils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Class that holds implementation for building the HTTP client and
 * sending requests to and parsing responses from the server.
 */
public class JsonRpcHttpReaderClient extends JsonRpcReaderClient {

    private static final int JSON_INDENTATION_SPACES = 3;

    private static final String AUTHORIZATION_KEY = "Authorization";

    /**
     * Fallback duration in milliseconds (10 s), passed to O for any route not matched by the
     * hardware, payment/checkout or auth cases in doJSONRequest.
     */
    private static final int TIMEOUT_WAIT_FOR_DATA_MS_DEFAULT = 10000;

    private static final String CONTENT_TYPE_JSON = "application/json";

    /**
     * Content type with a utf-8 charset, handed to B_2.create together with the serialized request
     * body.
     */
    private static final w_2 MEDIA_TYPE_JSON = w_2
            .f(CONTENT_TYPE_JSON + "; charset=utf-8");

    /**
     * Computed once at class load, so it reflects whether SDK mode was set at that moment; the
     * prefix differs between SDK and app mode and is followed by the fixed version and
     * Build.VERSION.RELEASE.
     */
    private static final String USER_AGENT_NAME =
            (ReaderModuleCoreState.Instance().isSDK() ? "sumupsdk" : "sumup") + "/" + "5.0.1" + " android" + "/" + Build.VERSION.RELEASE;

    private final Analytics mAnalyticsTracker;

    private final ReaderObservabilityAdapterApi mObservabilityAdapter;

    private final DeviceInformation mDeviceInformation;

    /**
     * Base client built in the constructor; doJSONRequest does not send through it directly but
     * starts each call from its z() builder.
     */
    private final y_2 mHttpClient;

    private final JsonRpcLogger mJsonRpcLogger;

    private final EnvironmentHandler mEnvironmentHandler;

    @Inject
    public JsonRpcHttpReaderClient(Analytics analyticsTracker,
                                   ReaderObservabilityAdapterApi observabilityAdapter,
                                   JsonRpcLogger jsonRpcLogger,
                                   y_2 httpClient,
                                   DeviceInformation deviceInformation,
                                   EnvironmentHandler environmentHandler) {
        mAnalyticsTracker = analyticsTracker;
        mObservabilityAdapter = observabilityAdapter;
        mJsonRpcLogger = jsonRpcLogger;
        mDeviceInformation = deviceInformation;
        mEnvironmentHandler = environmentHandler;

        // The injected client itself is not kept; only the client built from its z() builder,
        // possibly with a proxy, is stored.
        y_2.a_2 clientBuilder = httpClient.z();

        // In proxy mode an HTTP Proxy is attached to the builder before the stored client is
        // built; its port is Utils.asInt applied to the result of StringUtils.getAltString.
        if (ReaderModuleCoreState.isProxyMode()) {
            int port = Utils.asInt(StringUtils.getAltString("", "8888"));
            clientBuilder.N(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("", port)));
        }
        mHttpClient = clientBuilder.c();
    }

    /**
     * This method validates that the “result” member of a JSON response is valid JSON,
     * "ok" or a boolean.
     */
    public static boolean resultIsValidJSON(JSONObject response) {
        // The checks run in order and stop at the first success: JSON object text, JSON array
        // text, ok in any letter case, then a boolean read of the same member. For example, a
        // result string of [1,2] passes at the array step and OK passes at the third step.
        String result = jsonUtil.getString(response, "result");
        try {
            new JSONObject(result);
            return true;
        } catch (JSONException e) {
            try {
                new JSONArray(result);
                return true;
            } catch (JSONException e1) {
                if (result.equalsIgnoreCase("ok")) {
                    return true;
                }
                Boolean resultBool;
                // A ClassCastException from the boolean read is treated as not a boolean, so the
                // method returns false instead of throwing.
                try {
                    resultBool = jsonUtil.getBool(response, "result", null);
                } catch (ClassCastException ccEx) {
                    resultBool = null;
                }

                return resultBool != null;

            }
        }
    }

    /**
     * This method sends JSON RPC request to the HTTP server and receives JSON
     * response.
     *
     * @param jsonRequest A JSON Object with the request parameters
     * @param urlPath     Relative path on the server.
     * @param requestType Type of the request, e.g. "checkout" or "login".
     * @param url         Base URL of the server.
     * @param authToken   Value of the Authorization header, may be null.
     * @return A JSONObject with the server response
     * @throws JsonRpcException Thrown if the there is no Internet connection or server response is
     *                          invalid or malformed.
     */
    @Override
    public JSONObject doJSONRequest(JSONObject jsonRequest, String urlPath, String requestType, String url, String authToken) throws JsonRpcException {
        // Stays null if the body does not parse, and the validity check below treats that as an
        // invalid reply.
        JSONObject jsonResponse = null;
        // Per-call settings go on a builder taken from the stored client, and c() turns them into
        // a separate client just before the request is made.
        y_2.a_2 httpBuilder = mHttpClient.z();
        // Device and client headers come from DeviceInformation; in SDK mode the client-id and
        // version-name headers use fixed values instead of the app's bundle identifier and version
        // name. Accept-Language uses Locale.toString, which gives en_US for US English.
        A_2.a_2 builder = new A_2.a_2()
                .s(url + urlPath)
                .a("Content-Type", CONTENT_TYPE_JSON)
                .a("Accept", CONTENT_TYPE_JSON)
                .a("User-Agent", USER_AGENT_NAME)
                .a("x-sumup-device-id", mDeviceInformation
                        .getDeviceId())
                .a("x-sumup-device-model", mDeviceInformation
                        .getDeviceModel())
                .a("x-sumup-device-manufacturer", mDeviceInformation
                        .getDeviceManufacturer())
                .a("x-sumup-device-system-name", mDeviceInformation
                        .getDeviceName())
                .a("x-sumup-device-system-version", mDeviceInformation
                        .getSystemVersion())
                .a("x-sumup-client-id",
                        ReaderModuleCoreState.Instance().isSDK() ? "com.fenvevo.merchant.reader.sdk" :
                                mDeviceInformation.getBundleIdentifier())
                .a("x-sumup-client-version-code", Integer.toString(mDeviceInformation
                        .getAppVersionCode()))
                .a("x-sumup-client-version-name",
                        ReaderModuleCoreState.Instance().isSDK() ? "5.0.1" :
                                mDeviceInformation.getAppVersionName())
                .a("Accept-Language", Locale.getDefault().toString());

        // The token is sent exactly as given, with no scheme prefix added; a null token leaves the
        // header out.
        if (authToken != null) {
            builder.a(AUTHORIZATION_KEY, authToken);
        }

        String clientUniqueTransactionId = OrderModel.Instance().getClientUniqueTransactionId();
        // TextUtils.isEmpty covers both null and empty, so the transaction id header is sent only
        // when OrderModel has a non-empty id.
        if (!TextUtils.isEmpty(clientUniqueTransactionId)) {
            builder = builder.a("X-Transaction-Id", clientUniqueTransactionId);
        }

        String requestBody = null;

        // The first matching rule picks the value given to O. A URL containing the hardware URL
        // gets 60 s; otherwise path payment or type checkout gets 160 s, path auth gets 20 s, and
        // anything else gets 10000 ms. For example, a payment call to a hardware URL takes the
        // first branch and gets 60 s. url and requestType are dereferenced here and below, so a
        // null for either throws NullPointerException before the request is made.
        if (url.contains(mEnvironmentHandler.getHardwareUrl())) {
            httpBuilder.O(60, TimeUnit.SECONDS);
        } else if (urlPath.equals("payment")
                || requestType.equals("checkout")) {
            httpBuilder.O(160, TimeUnit.SECONDS);
        } else if (urlPath.equals("auth")) {
            httpBuilder.O(20,
                    TimeUnit.SECONDS);
        } else {
            httpBuilder.O(TIMEOUT_WAIT_FOR_DATA_MS_DEFAULT,
                    TimeUnit.MILLISECONDS);
        }

        // Added on every call; LoginInterceptor is added after it only for login requests.
        httpBuilder.a(new ScreenAndReaderCommandsInterceptor(mObservabilityAdapter, mEnvironmentHandler.getHardwareUrl()));
        if (requestType.equals("login")) {
            httpBuilder.a(new LoginInterceptor());
        }
        y_2 client = httpBuilder.c();

        requestBody = jsonRequest.toString();

        // The body is the toString() text of jsonRequest, encoded with MEDIA_TYPE_JSON.
        A_2 request = builder.k(B_2.create(MEDIA_TYPE_JSON, requestBody)).b();
        try {
            C_2 response = client.A(request).c();
            // A 515 value from s() is handled before the body is read: it is logged with no parsed
            // reply, the response is closed, and a JsonRpcException carrying code 515 is thrown.
            if (response.s() == 515) {
                JsonRpcException e = new JsonRpcException("Server Maintenance");
                e.setErrorCode(515);
                mJsonRpcLogger.logCubeResult(url, response.s(), jsonRequest, null, e.getErrorCode());
                response.close();
                throw e;
            }
            String responseJsonString = response.j().I();
            Exception parsingException = null;
            // Any parse failure is kept rather than thrown, so its class can be passed to the
            // logger.
            try {
                jsonResponse = new JSONObject(responseJsonString);
            } catch (Exception e) {
                parsingException = e;
            }

            // && binds tighter than ||, so a reply is rejected when it did not parse, or when it
            // has a result member that resultIsValidJSON refuses. A reply with no result member,
            // such as one carrying only an error member, is accepted and returned as is.
            if (jsonResponse == null || jsonResponse.has("result") && !resultIsValidJSON(jsonResponse)) {
                Objects.toString(jsonResponse);
                // When parsing succeeded but the result check failed, JSONException.class is
                // logged as the failure class.
                mJsonRpcLogger.logCubeResultFromJsonResponse(url,
                        response.s(), jsonRequest,
                        parsingException != null ? parsingException.getClass() : JSONException.class, jsonResponse);
                throw new JsonRpcException(Utils.getString(R.string.sumup_error_unexpected_response));
            }

            mJsonRpcLogger.logCubeResultFromJsonResponse(url,
                    response.s(), jsonRequest,
                    null, jsonResponse);

            return jsonResponse;

        } catch (IOException e) {

            // A CertificateException as the cause, or any SSLException, is reported to analytics
            // with the exception's simple class name and message and surfaces as a certificate
            // error; its log entry has no status value.
            if (e.getCause() instanceof java.security.cert.CertificateException
                    || e instanceof SSLException) {

                a_2.c("Certificate exception!", e.getClass().getSimpleName());
                String errorMessage = e.getClass().getSimpleName() + ": " + e.getMessage();
                AppMonitoringTracking.trackCertificateExceptionCaught(mAnalyticsTracker, errorMessage);
                JsonRpcException certificateException = new JsonRpcException(
                        Utils.getString(R.string.sumup_app_certificate_error), e);
                mJsonRpcLogger.logCubeResult(url,
                        null, jsonRequest, e.getClass(), certificateException.getErrorCode());
                throw certificateException;
            }

            // Other I/O failures, including those raised while reading the body, are flagged with
            // setIOException(true), and the log entry records IOException.class rather than the
            // concrete subclass.
            JsonRpcException ioException = new JsonRpcException(
                    Utils.getString(R.string.sumup_error_io), e);
            ioException.setIOException(true);
            mJsonRpcLogger.logCubeResult(url,
                    null, jsonRequest, IOException.class, null);
            throw ioException;

        } catch (Exception e) {
            // A JsonRpcException that reaches this handler was thrown and already logged inside
            // the try, so it is rethrown unchanged rather than logged twice and rewrapped.
            if (e instanceof JsonRpcException) {
                throw (JsonRpcException)e;
            }
            // Anything else, such as a runtime exception from the call, is logged with its own
            // class and wrapped with the unexpected-response message.
            mJsonRpcLogger.logCubeResult(url,
                    null, jsonRequest, e.getClass(), null);
            JsonRpcException newEx = new JsonRpcException(
                    Utils.getString(R.string.sumup_error_unexpected_response), e);
            throw newEx;

        }

    }
}
