/*
 * Fetches the firmware required for an accessory with a GET on readers/<id>/requiredFirmware, and
 * decodes the reply into an accessory services response DTO.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendAccessoryServicesResponseDTO;

public class AccessoryRequiredFirmwareService extends BaseHttpService {
    public AccessoryRequiredFirmwareService(DeviceInformation deviceInformation, ProviderOptions providerOptions, HttpServiceWrapper httpServiceWrapper) {
        super(deviceInformation, providerOptions, httpServiceWrapper);
    }

    /**
     * Unlike the other accessory services, this one takes the accessory id on each call, so one
     * instance can query several accessories in turn. The id and endpoint are set before
     * createServiceUrl so that the URL uses them.
     */
    public void requestRequiredFirmware(String accessoryId, HttpServiceListener httpServiceListener) {
        this.httpServiceListener = httpServiceListener;
        this.accessoryIdentifier = accessoryId;
        setEndPoint(String.format("readers/%s/requiredFirmware", accessoryId));
        getJson(createServiceUrl(), BackendAccessoryServicesResponseDTO.class);
    }
}
