/*
 * Extends ServiceBase with versioned URLs and standard headers. createServiceUrl joins the
 * slash-terminated base URL, the API version and the endpoint. getHeaderFields builds a fresh map
 * for each request, and adds the accessory and transaction headers only when their fields are
 * non-empty. Subclasses set endPoint before a request and may override getApiVersion.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderMode;

import java.util.HashMap;
import java.util.Map;

public abstract class VersionedApiService extends ServiceBase {
    public static final String API_VERSION_V1 = "v1";
    public static final String API_VERSION_V2 = "v2";
    public static final String API_VERSION_V2_1 = "v2.1";
    public static final String API_VERSION_V2_2 = "v2.2";
    public static final String API_VERSION_V3 = "v3";
    protected String accessoryIdentifier;
    protected String connectedAccessorySerialNumber;
    protected String endPoint;
    protected String transactionIdentifier;

    public VersionedApiService(DeviceInformation deviceInformation, ProviderMode providerMode, HttpServiceWrapper serviceWrapper) {
        super(deviceInformation, providerMode, serviceWrapper);
    }

    @Override
    public String createServiceUrl() {
        // For base "host", version "v2.1" and endpoint "readers/7/keys", the result is
        // "host/v2.1/readers/7/keys". A null endPoint is appended as the text "null".
        String apiVersion = getApiVersion();
        if (!apiVersion.endsWith("/")) {
            apiVersion = apiVersion + "/";
        }
        return getBaseURL() + apiVersion + this.endPoint;
    }

    /**
     * Defaults to v2; an override that returns null makes createServiceUrl throw at endsWith.
     */
    protected String getApiVersion() {
        return API_VERSION_V2;
    }

    @Override
    protected Map<String, String> getHeaderFields() {
        // A new map on every call, so changes a caller makes to it affect no later request.
        Map<String, String> headerFields = new HashMap<>();
        headerFields.put("Accept", "application/json");
        headerFields.put("User-Agent", createUserAgentHeader());
        headerFields.put("X-Sdk-Build", this.deviceInformation.getSdkInformation().getBuild());
        String accessoryIdentifier = this.accessoryIdentifier;
        if (accessoryIdentifier != null && !accessoryIdentifier.isEmpty()) {
            headerFields.put("X-Accessory-Id", this.accessoryIdentifier);
        }
        String transactionIdentifier = this.transactionIdentifier;
        if (transactionIdentifier != null && !transactionIdentifier.isEmpty()) {
            headerFields.put("X-Transaction-Id", this.transactionIdentifier);
        }
        String connectedAccessorySerialNumber = this.connectedAccessorySerialNumber;
        if (connectedAccessorySerialNumber != null && !connectedAccessorySerialNumber.isEmpty()) {
            headerFields.put("X-Accessory-Serial-Number", this.connectedAccessorySerialNumber);
        }
        return headerFields;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }
}
