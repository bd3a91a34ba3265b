package io.mpos.core.common.obfuscated;

import javax.inject.Provider;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.configuration.OfflineConfiguration;
import io.mpos.shared.provider.configuration.OnlineConfiguration;
import io.mpos.shared.storage.LegacyOfflineStorageManager;

/**
 * Builds an AccessoryUpdateCheckWorkflow for a given whitelist provider and accessory. The other
 * dependencies, including a new OfflineSetupManager, are fetched from their providers on each
 * create.
 */
public final class PaymentFlowProvider {
  private final Provider storageProvider;

  private final Provider onlineConfigurationProvider;

  private final Provider offlineConfigurationProvider;

  private final OfflineSetupManagerProvider setupManagerProvider;

  private final Provider workflowFactoryProvider;

  private final Provider profilerProvider;

  private final Provider displayerHelperProvider;

  public PaymentFlowProvider(Provider storageProvider, Provider onlineConfigurationProvider,
      Provider offlineConfigurationProvider, OfflineSetupManagerProvider setupManagerProvider,
      Provider workflowFactoryProvider, Provider profilerProvider, Provider displayerHelperProvider) {
    this.storageProvider = storageProvider;
    this.onlineConfigurationProvider = onlineConfigurationProvider;
    this.offlineConfigurationProvider = offlineConfigurationProvider;
    this.setupManagerProvider = setupManagerProvider;
    this.workflowFactoryProvider = workflowFactoryProvider;
    this.profilerProvider = profilerProvider;
    this.displayerHelperProvider = displayerHelperProvider;
  }

  public static PaymentFlowProvider of(Provider storageProvider, Provider onlineConfigurationProvider,
      Provider offlineConfigurationProvider, OfflineSetupManagerProvider setupManagerProvider,
      Provider workflowFactoryProvider, Provider profilerProvider, Provider displayerHelperProvider) {
    return new PaymentFlowProvider(storageProvider, onlineConfigurationProvider, offlineConfigurationProvider,
        setupManagerProvider, workflowFactoryProvider, profilerProvider, displayerHelperProvider);
  }

  public AccessoryUpdateCheckWorkflow create(AbstractWhitelistProvider operator, AbstractPaymentAccessory accessory) {
    return new AccessoryUpdateCheckWorkflow(operator,
        (LegacyOfflineStorageManager) storageProvider.get(),
        (OnlineConfiguration) onlineConfigurationProvider.get(),
        (OfflineConfiguration) offlineConfigurationProvider.get(),
        setupManagerProvider.create(),
        accessory,
        (TransactionWorkflowFactory) workflowFactoryProvider.get(),
        (Profiler) profilerProvider.get(),
        (PaymentTextDisplayerHelper) displayerHelperProvider.get());
  }
}
