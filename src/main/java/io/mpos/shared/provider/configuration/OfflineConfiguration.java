package io.mpos.shared.provider.configuration;

/**
 * The configuration kept in storage for offline transactions.
 */
public class OfflineConfiguration extends AbstractConfiguration {

    /**
     * True once processing options and merchant details have been loaded or downloaded.
     */
    public boolean isConfigured() {
        return getProcessingOptionsContainer() != null && getMerchantDetails() != null;
    }
}
