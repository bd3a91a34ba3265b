/*
 * Base for backend services. It keeps the base URL, device data and provider mode, and sends each
 * request through the HttpServiceWrapper with a new ForwardingListener. getHeaderFields, supplied
 * by subclasses, is called again for every request. Forwarding reads httpServiceListener only when
 * the reply arrives, so replacing the listener between sending and reply sends the answer to the
 * new listener.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.network.UserAgent;
import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;

import java.io.File;
import java.util.Map;

public abstract class ServiceBase {
    /**
     * If this is null when a reply arrives, forwarding throws NullPointerException.
     */
    protected HttpServiceListener httpServiceListener;
    private String baseURL;
    protected DeviceInformation deviceInformation;
    private final String deviceId;
    private final String providerMode;
    private final HttpServiceWrapper serviceWrapper;

    /**
     * The device id, mode name and base URL are captured once here; afterwards only setBaseURL
     * changes the URL.
     */
    public ServiceBase(DeviceInformation deviceInformation, ProviderMode providerMode, HttpServiceWrapper serviceWrapper) {
        this.deviceInformation = deviceInformation;
        this.serviceWrapper = serviceWrapper;
        this.providerMode = providerMode.name();
        this.deviceId = deviceInformation.getDeviceIdentifier();
        this.baseURL = providerMode.getBaseUrl();
    }

    /**
     * Returns the bare base URL; VersionedApiService overrides this to add the version and
     * endpoint.
     */
    public String createServiceUrl() {
        return this.baseURL;
    }

    protected String createUserAgentHeader() {
        return UserAgent.createUserAgentString(this.deviceInformation.getSdkInformation().getVersion(), this.deviceId, this.providerMode, this.deviceInformation.getOperatingSystem().toString(), this.deviceInformation.getVersion());
    }

    /**
     * Form-path GET with a null body, which the OkHttp wrapper ignores for GET; the reply arrives
     * as text.
     */
    protected void get(String url) {
        this.serviceWrapper.sendRequest(HttpServiceWrapper.HttpMethod.GET, url, new ForwardingListener(), getHeaderFields(), null);
    }

    /**
     * Adds one trailing slash when it is missing, so "base" becomes "base/" and "base/" stays as
     * it is. A null base URL throws here.
     */
    public String getBaseURL() {
        String baseURL = this.baseURL;
        if (baseURL.endsWith("/")) {
            return baseURL;
        }
        return baseURL + "/";
    }

    /**
     * Builds the whole header map to read one entry, and returns null when the map is null or
     * lacks the key.
     */
    public String getHeader(String key) {
        Map<String, String> headerFields = getHeaderFields();
        if (headerFields != null && headerFields.containsKey(key)) {
            return headerFields.get(key);
        }
        return null;
    }

    protected abstract Map<String, String> getHeaderFields();

    protected <T> void getJson(String url, Class<T> realType) {
        this.serviceWrapper.sendRequest(HttpServiceWrapper.HttpMethod.GET, url, realType, new ForwardingListener(), getHeaderFields(), null);
    }

    protected <T, Q> void patchJson(String url, Q requestObject, Class<T> realType) {
        this.serviceWrapper.sendRequest(HttpServiceWrapper.HttpMethod.PATCH, url, realType, new ForwardingListener(), getHeaderFields(), requestObject);
    }

    protected void post(String url, Map<String, String> params) {
        this.serviceWrapper.sendRequest(HttpServiceWrapper.HttpMethod.POST, url, new ForwardingListener(), getHeaderFields(), params);
    }

    protected <T, Q> void postJson(String url, Q requestObject, Class<T> realType) {
        this.serviceWrapper.sendRequest(HttpServiceWrapper.HttpMethod.POST, url, realType, new ForwardingListener(), getHeaderFields(), requestObject);
    }

    /**
     * Multipart upload whose reply arrives as text.
     */
    protected void postMultipart(String url, File file) {
        this.serviceWrapper.sendFileRequest(url, new ForwardingListener(), getHeaderFields(), file);
    }

    protected <T, Q> void putJson(String url, Q requestObject, Class<T> realType) {
        this.serviceWrapper.sendRequest(HttpServiceWrapper.HttpMethod.PUT, url, realType, new ForwardingListener(), getHeaderFields(), requestObject);
    }

    /**
     * Changes only the stored value; getBaseURL adds the slash when the URL is read.
     */
    public void setBaseURL(String baseURL) {
        this.baseURL = baseURL;
    }

    // Passes results on to the service's current listener, with this service as the source.
    class ForwardingListener<T> implements HttpServiceListener<T> {
        @Override
        public void onHTTPServiceFailure(ServiceBase serviceBase, MposError error) {
            // The serviceBase argument is ignored; the OkHttp wrapper passes null there.
            ServiceBase.this.httpServiceListener.onHTTPServiceFailure(ServiceBase.this, error);
        }

        @Override
        public void onHTTPServiceSuccess(ServiceBase serviceBase, T result) {
            ServiceBase.this.httpServiceListener.onHTTPServiceSuccess(ServiceBase.this, result);
        }
    }
}
