/*
 * Asks the backend to authenticate one accessory within a session. The constructor fixes an
 * accessory-specific endpoint and a payload that carries the session id. requestAuthentication
 * then posts that payload as JSON and expects a basic status response.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendBasicStatusResponseDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendSessionAuthenticationAccessoryServicePayloadDTO;

public class AccessoryAuthenticationService extends BaseHttpService {
    BackendSessionAuthenticationAccessoryServicePayloadDTO payload;

    public AccessoryAuthenticationService(DeviceInformation deviceInformation, ProviderOptions providerOptions, HttpServiceWrapper httpServiceWrapper, String accessoryId, String sessionId) {
        super(deviceInformation, providerOptions, httpServiceWrapper);
        // The accessory id is joined into the path as is, so a null id becomes the text "null" in
        // the endpoint.
        setEndPoint("readers/verifone/" + accessoryId + "/authentication/authentication");
        // The payload's second argument is always null here, so only the session id is sent.
        this.payload = new BackendSessionAuthenticationAccessoryServicePayloadDTO(sessionId, null);
        this.accessoryIdentifier = accessoryId;
    }

    public void requestAuthentication(HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        postJson(createServiceUrl(), this.payload, BackendBasicStatusResponseDTO.class);
    }
}
