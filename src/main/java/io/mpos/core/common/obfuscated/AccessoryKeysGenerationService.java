/*
 * Asks the backend to generate keys for one accessory. It posts a payload supplied by the caller
 * as JSON to readers/<id>/keys under API version v2.1, the same path AccessoryGetKeysService reads
 * with GET. The reply is decoded into a key-generation response DTO.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendGenerateKeysAccessoryServicePayloadDTO;
import io.mpos.shared.processors.payworks.services.response.dto.BackendGenerateKeysAccessoryServiceResponseDTO;

public class AccessoryKeysGenerationService extends BaseHttpService {
    BackendGenerateKeysAccessoryServicePayloadDTO payload;

    public AccessoryKeysGenerationService(DeviceInformation deviceInformation, ProviderOptions providerOptions, HttpServiceWrapper httpServiceWrapper, String accessoryId, BackendGenerateKeysAccessoryServicePayloadDTO payload) {
        super(deviceInformation, providerOptions, httpServiceWrapper);
        setEndPoint("readers/" + accessoryId + "/keys");
        // The payload is held by reference and serialized only when requestKeyGeneration runs, so
        // changes the caller makes to it before that call are sent.
        this.payload = payload;
        this.accessoryIdentifier = accessoryId;
    }

    public void requestKeyGeneration(HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        postJson(createServiceUrl(), this.payload, BackendGenerateKeysAccessoryServiceResponseDTO.class);
    }

    @Override
    protected String getApiVersion() {
        return "v2.1";
    }
}
