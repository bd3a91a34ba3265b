/*
 * Sets up offline processing through a chain of asynchronous steps. requestOfflineSetup starts a
 * fresh working OfflineConfiguration, and fetchMerchantDetails requests merchant details from the
 * online processor for the injected locale. fetchWhitelist then loads whitelisted accessories and
 * processing options, and saveConfigurationToStorage persists the result. Each step starts the
 * next from its success callback, while any failure goes straight to the caller's callback and
 * stops the chain. The injected configuration is overwritten only after the save succeeds, so a
 * failed setup leaves it as it was.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.shared.processors.OnlineTransactionProcessor;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.WhitelistAccessory;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.provider.configuration.MerchantDetails;
import io.mpos.shared.provider.configuration.OfflineConfiguration;
import io.mpos.shared.provider.di.AccessoryProcessor;
import io.mpos.shared.provider.di.Offline;
import io.mpos.shared.storage.LegacyOfflineStorageManager;

import java.util.Locale;
import java.util.Set;

import javax.inject.Inject;

public class OfflineSetupManager {
    @Inject
    public OfflineSetupManager(
            @Offline Configuration configuration,
            LegacyOfflineStorageManager offlineStorageManager,
            Locale locale,
            OnlineTransactionProcessor processor,
            @AccessoryProcessor AbstractWhitelistProvider whitelistProvider) {

        // Requires the @Offline binding to be an OfflineConfiguration; other subtypes fail this
        // cast at construction.
        this.configuration = (OfflineConfiguration) configuration;
        this.configurationStorage = offlineStorageManager.getConfigurationStorage();
        this.locale = locale;
        this.processor = processor;
        this.whitelistLoader = whitelistProvider;
    }

    private final ConfigurationStorage configurationStorage;
    /**
     * The injected configuration, updated in place by setWith only after a setup has been saved.
     */
    private OfflineConfiguration configuration;

    private final Locale locale;
    private final OnlineTransactionProcessor processor;
    private final AbstractWhitelistProvider whitelistLoader;


    /**
     * Both per-request fields are replaced by each requestOfflineSetup, so a request started
     * before an earlier one finishes redirects the earlier chain's results to the new callback and
     * into the new working copy.
     */
    private OperationCallback<Configuration> callback;
    private OfflineConfiguration offlineConfiguration;


    private void fetchMerchantDetails() {
        processor.requestOfflineConfiguration(locale, new MerchantDetailsCallback() {
            @Override
            public void onSuccess(MerchantDetails result) {
                offlineConfiguration.setMerchantDetails(result);
                fetchWhitelist();
            }
            @Override
            public void onFailure(MposError mposError) {
                callback.onFailure(mposError);
            }
        });
    }

    private void fetchWhitelist() {
        whitelistLoader.load(new ProcessingOptionsListener() {
            @Override
            public void onSuccess(Set<WhitelistAccessory> whitelistAccessories, ProcessingOptionsContainer processingOptionsContainer) {
                // The processing options arrive with the whitelist result and are stored alongside
                // it in the working copy before the save.
                offlineConfiguration.setWhitelistAccessories(whitelistAccessories);
                offlineConfiguration.setProcessingOptionsContainer(processingOptionsContainer);
                saveConfigurationToStorage();
            }
            @Override
            public void onFailure(MposError mposError) {
                callback.onFailure(mposError);
            }
        });
    }

    private void saveConfigurationToStorage() {
        configurationStorage.saveConfiguration(offlineConfiguration, new OperationCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                handleSaved();
            }

            @Override
            public void onFailure(MposError mposError) {
                callback.onFailure(mposError);
            }

            public void handleSaved() {
                // Copies the saved working copy into the injected configuration before reporting
                // success, so the configuration is already updated when onSuccess runs.
                configuration.setWith(offlineConfiguration);
                callback.onSuccess(offlineConfiguration);
            }
        });

    }

    public void requestOfflineSetup(OperationCallback<Configuration> operationCallback) {
        this.callback = operationCallback;
        this.offlineConfiguration = new OfflineConfiguration();

        fetchMerchantDetails();
    }
}
