/*
 * Fetches the required configuration of one accessory with a GET on
 * readers/<id>/requiredConfiguration, and decodes the reply into an accessory services response
 * DTO.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendAccessoryServicesResponseDTO;

public class AccessoryRequiredConfigurationService extends BaseHttpService {
    public AccessoryRequiredConfigurationService(DeviceInformation deviceInformation, ProviderOptions providerOptions, HttpServiceWrapper httpServiceWrapper, String accessoryId) {
        super(deviceInformation, providerOptions, httpServiceWrapper);
        setEndPoint("readers/" + accessoryId + "/requiredConfiguration");
        this.accessoryIdentifier = accessoryId;
    }

    /**
     * The endpoint is set only in the constructor, so every call on one instance queries the same
     * accessory.
     */
    public void requestRequiredConfiguration(HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        getJson(createServiceUrl(), BackendAccessoryServicesResponseDTO.class);
    }
}
