/*
 * HTTP service that fetches the merchant's reader whitelist as JSON and hands the result to the
 * listener given to getWhitelist.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.processors.payworks.services.response.dto.BackendWhitelistedAccessoriesServiceResponseDTO;

/**
 * Reads the readers whitelisted for the merchant, with the processing options that come with them.
 */
public class GetWhitelistService extends BaseHttpService {
    public GetWhitelistService(DeviceInformation deviceInformation, ProviderOptions providerOptions, HttpServiceWrapper httpServiceWrapper) {
        super(deviceInformation, providerOptions, httpServiceWrapper);
    }

    public void getWhitelist(HttpServiceListener httpServiceListener) {
        // The listener goes into the inherited field before the request starts, and a second call
        // replaces it; the endpoint takes the merchant identifier, so "m1" gives
        // "merchants/m1/readers/whitelist".
        this.httpServiceListener = httpServiceListener;
        setEndPoint(String.format("merchants/%s/readers/whitelist", getMerchantIdentifier()));
        getJson(createServiceUrl(), BackendWhitelistedAccessoriesServiceResponseDTO.class);
    }
}
