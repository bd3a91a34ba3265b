/*
 * Fetches the key data of one accessory with a GET on readers/<id>/keys, and decodes the reply
 * into a keys response DTO.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendGetKeysAccessoryServiceResponseDTO;

public class AccessoryGetKeysService extends BaseHttpService {
    public AccessoryGetKeysService(DeviceInformation deviceInformation, ProviderOptions providerOptions, HttpServiceWrapper httpServiceWrapper, String accessoryId) {
        super(deviceInformation, providerOptions, httpServiceWrapper);
        setEndPoint("readers/" + accessoryId + "/keys");
        this.accessoryIdentifier = accessoryId;
    }

    public void requestKeys(HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        getJson(createServiceUrl(), BackendGetKeysAccessoryServiceResponseDTO.class);
    }

    /**
     * Overrides the version so this request uses the v2.1 path. AccessoryKeysGenerationService
     * uses the same path and version, but with POST.
     */
    @Override
    protected String getApiVersion() {
        return "v2.1";
    }
}
