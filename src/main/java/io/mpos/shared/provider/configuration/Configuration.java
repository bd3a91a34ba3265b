package io.mpos.shared.provider.configuration;

import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.WhitelistAccessory;

import java.util.Set;

/**
 * What the backend told the provider about the merchant: processing options, the whitelisted
 * accessories and the merchant details.
 */
public interface Configuration {

    ProcessingOptionsContainer getProcessingOptionsContainer();

    Set<WhitelistAccessory> getWhitelistAccessories();

    MerchantDetails getMerchantDetails();
}
