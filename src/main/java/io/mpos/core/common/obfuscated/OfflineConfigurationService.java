/*
 * Fetches the merchant's offline configuration details with a GET request. The merchant identifier
 * from the base class fills the endpoint path, and the response is parsed as
 * BackendOfflineConfigurationDataDTO for the listener.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.offline.dto.BackendOfflineConfigurationDataDTO;

public class OfflineConfigurationService extends BaseHttpService {

    public OfflineConfigurationService(DeviceInformation deviceInformation, ProviderOptions providerOptions, HttpServiceWrapper httpServiceWrapper) {

        super(deviceInformation, providerOptions, httpServiceWrapper);

    }

    public void getOfflineConfiguration(final HttpServiceListener<BackendOfflineConfigurationDataDTO> httpServiceListener) {

        this.httpServiceListener = httpServiceListener;
        // For example, merchant "m1" gives merchants/m1/configurations/offline/details.
        setEndPoint(String.format("merchants/%s/configurations/offline/details", getMerchantIdentifier()));
        getJson(createServiceUrl(), BackendOfflineConfigurationDataDTO.class);
    }
}
