/*
 * Produces an offline-ready Configuration for the caller. requestConfiguration records the
 * callback and, when the held OfflineConfiguration is not yet configured, loads the stored
 * configuration into it before validating. Validation succeeds only when the configuration is
 * configured and has OFFLINE_TRANSACTION_PROCESSING enabled. Otherwise the callback receives
 * SDK_CONFIGURATION_MISSING or SDK_FEATURE_NOT_ENABLED.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.provider.configuration.OfflineConfiguration;

public class OfflineConfigurationChecker {
    private final ConfigurationStorage storage;
    private OfflineConfiguration configuration;

    /**
     * Shared by all steps of one request; a second requestConfiguration before the first finishes
     * replaces it, and later results then go to the newer callback.
     */
    private OperationCallback<Configuration> callback;

    public OfflineConfigurationChecker(Configuration configuration, ConfigurationStorage storage) {
        // The cast requires an OfflineConfiguration; any other Configuration subtype throws
        // ClassCastException here.
        this.configuration = (OfflineConfiguration) configuration;
        this.storage = storage;
    }

    private void fetchConfiguration() {
        storage.loadConfiguration(new OperationCallback<Configuration>() {
            @Override
            public void onSuccess(Configuration orig) {
                handleConfiguration(orig);
            }

            @Override
            public void onFailure(MposError mposError) {
                callback.onFailure(mposError);
            }

            public void handleConfiguration(Configuration orig) {
                // Copies the loaded values into the held configuration, so once it is configured
                // later requests skip the storage load; if the loaded data is still not
                // configured, validate reports SDK_CONFIGURATION_MISSING.
                configuration.setWith(orig);
                validate();
            }
        });
    }

    private void validate() {
        if (configuration.isConfigured()) {
            if (configuration.getProcessingOptionsContainer().isFeatureEnabled(ProcessingOptions.Feature.OFFLINE_TRANSACTION_PROCESSING)) {
                callback.onSuccess(configuration);
            } else {
                callback.onFailure(new DefaultMposError(ErrorType.SDK_FEATURE_NOT_ENABLED, "Offline transaction processing feature is not enabled"));
            }
        } else {
            callback.onFailure(new DefaultMposError(ErrorType.SDK_CONFIGURATION_MISSING, "SDK is not configured for offline transactions"));
        }
    }

    public void requestConfiguration(OperationCallback<Configuration> operationCallback) {
        this.callback = operationCallback;

        if (!configuration.isConfigured()) {
            fetchConfiguration();
        } else {
            validate();
        }
    }
}
