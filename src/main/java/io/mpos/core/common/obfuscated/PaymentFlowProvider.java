/*
 * The constructor only keeps the providers. Nothing is fetched until create runs, and then each
 * provider's get is called once per workflow, so whether workflows share a dependency depends on
 * how each provider was bound. The whitelist provider and the accessory are supplied per call and
 * go straight into the workflow.
 */
package io.mpos.core.common.obfuscated;

import javax.inject.Provider;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.configuration.OfflineConfiguration;
import io.mpos.shared.provider.configuration.OnlineConfiguration;
import io.mpos.shared.storage.LegacyOfflineStorageManager;

/**
 * Builds AccessoryUpdateCheckWorkflow instances. Storage, configurations, setup manager, workflow
 * factory, profiler and displayer helper come from providers; the caller supplies the whitelist
 * provider and the accessory.
 */
public final class PaymentFlowProvider {
    /**
     * The providers are raw types, so each value is cast in create. A provider bound to the wrong
     * type fails with a ClassCastException only when a workflow is created, not here.
     */
    private final Provider storageManagerProvider;
    private final Provider onlineConfigurationProvider;
    private final Provider offlineConfigurationProvider;
    /**
     * Unlike the others, this one is typed as OfflineSetupManagerProvider, yet its get result is
     * still cast to OfflineSetupManager in create.
     */
    private final OfflineSetupManagerProvider setupManagerProvider;
    private final Provider workflowFactoryProvider;
    private final Provider profilerProvider;
    private final Provider displayerHelperProvider;

    public PaymentFlowProvider(Provider storageManagerProvider, Provider onlineConfigurationProvider,
                               Provider offlineConfigurationProvider, OfflineSetupManagerProvider setupManagerProvider,
                               Provider workflowFactoryProvider, Provider profilerProvider, Provider displayerHelperProvider) {
        this.storageManagerProvider = storageManagerProvider;
        this.onlineConfigurationProvider = onlineConfigurationProvider;
        this.offlineConfigurationProvider = offlineConfigurationProvider;
        this.setupManagerProvider = setupManagerProvider;
        this.workflowFactoryProvider = workflowFactoryProvider;
        this.profilerProvider = profilerProvider;
        this.displayerHelperProvider = displayerHelperProvider;
    }

    public AccessoryUpdateCheckWorkflow create(AbstractWhitelistProvider operator, AbstractPaymentAccessory accessory) {
        // The argument order follows the workflow's constructor: the accessory goes sixth, between
        // the setup manager and the workflow factory, so adding a dependency means keeping both
        // lists in step.
        return new AccessoryUpdateCheckWorkflow(operator,
                (LegacyOfflineStorageManager) storageManagerProvider.get(),
                (OnlineConfiguration) onlineConfigurationProvider.get(),
                (OfflineConfiguration) offlineConfigurationProvider.get(),
                (OfflineSetupManager) setupManagerProvider.get(),
                accessory,
                (TransactionWorkflowFactory) workflowFactoryProvider.get(),
                (Profiler) profilerProvider.get(),
                (PaymentTextDisplayerHelper) displayerHelperProvider.get());
    }

    public static PaymentFlowProvider of(Provider storageManagerProvider, Provider onlineConfigurationProvider,
                                         Provider offlineConfigurationProvider, OfflineSetupManagerProvider setupManagerProvider,
                                         Provider workflowFactoryProvider, Provider profilerProvider, Provider displayerHelperProvider) {
        // This is the same as calling the constructor with the same seven arguments; there is no
        // caching, and each call returns a new provider.
        return new PaymentFlowProvider(storageManagerProvider, onlineConfigurationProvider, offlineConfigurationProvider,
                setupManagerProvider, workflowFactoryProvider, profilerProvider, displayerHelperProvider);
    }
}
