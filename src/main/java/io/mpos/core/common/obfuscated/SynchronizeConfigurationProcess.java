/*
 * One asynchronous request. start opens an HTTP profiler measurement and asks the provider's
 * transaction processor for the offline configuration in the provider's locale. The callback
 * closes that measurement on either outcome. On success, the provider's offline configuration is
 * first set from the online one, then given the fetched merchant details. On failure, only a
 * warning is logged and the offline configuration is left as it was.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.DefaultProvider;
import io.mpos.shared.provider.configuration.MerchantDetails;
import io.mpos.shared.provider.configuration.OfflineConfiguration;
import io.mpos.transactionprovider.configuration.SynchronizeConfigurationProcessListener;

/**
 * Fetches the merchant's configuration from the backend and takes it over into the provider's
 * offline configuration, together with the processing options and accessories of the online
 * configuration, so transactions can later be processed offline.
 */
public class SynchronizeConfigurationProcess {

    private static final String TAG = "SynchronizeConfigurationProcess";

    private final DefaultProvider provider;
    private final SynchronizeConfigurationProcessListener listener;
    private final Profiler profiler;

    public SynchronizeConfigurationProcess(DefaultProvider provider, SynchronizeConfigurationProcessListener listener, Profiler profiler) {
        this.provider = provider;
        this.listener = listener;
        this.profiler = profiler;
    }

    public void start() {
        profiler.beginMeasurement(Profiler.Category.HTTP, "synchronizing configuration");
        provider.getTransactionProcessor().requestOfflineConfiguration(provider.getLocale(), new MerchantDetailsCallback() {
            @Override
            public void onFailure(MposError error) {
                // The measurement opened in start is closed on failure as well, so no measurement
                // stays open.
                profiler.endMeasurementWithError(Profiler.Category.HTTP, String.valueOf(error));
                Log.w(TAG, "configuration could not be synchronized: " + error);
            }

            @Override
            public void onSuccess(MerchantDetails merchantDetails) {
                OfflineConfiguration offlineConfiguration = provider.getOfflineConfiguration();
                // setWith runs first, so the fetched merchant details are applied last, after
                // whatever it takes over from the online configuration.
                offlineConfiguration.setWith(provider.getOnlineConfiguration());
                offlineConfiguration.setMerchantDetails(merchantDetails);
                profiler.endMeasurement(Profiler.Category.HTTP, "configuration synchronized");
            }
        });
    }
}
