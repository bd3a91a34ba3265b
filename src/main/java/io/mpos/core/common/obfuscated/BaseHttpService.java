package io.mpos.core.common.obfuscated;

import io.mpos.platform.DeviceInformation;
import io.mpos.provider.ProviderOptions;

import java.util.Map;

/**
 * Base of the services that call the backend for a merchant: the merchant's credentials go into
 * the Authorization header of every request, in the form the backend and the JWT interceptor
 * read ("merchantIdentifier=...,merchantSecretKey=...").
 */
public abstract class BaseHttpService extends VersionedApiService {

    protected final ProviderOptions providerOptions;

    public BaseHttpService(DeviceInformation deviceInformation, ProviderOptions providerOptions, HttpServiceWrapper httpServiceWrapper) {
        super(deviceInformation, providerOptions.getProviderMode(), httpServiceWrapper);
        this.providerOptions = providerOptions;
    }

    protected String getMerchantIdentifier() {
        return providerOptions.getMerchantIdentifier();
    }

    @Override
    protected Map<String, String> getHeaderFields() {
        Map<String, String> headerFields = super.getHeaderFields();
        headerFields.put("Authorization", "payworks-merchantIdentifier merchantIdentifier=" + providerOptions.getMerchantIdentifier()
                + ",merchantSecretKey=" + providerOptions.getMerchantSecretKey());
        return headerFields;
    }
}
