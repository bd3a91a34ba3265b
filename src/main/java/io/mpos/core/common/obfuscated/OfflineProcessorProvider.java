/*
 * Creates an OfflineAccessoryUpdateCheckWorkflow per accessory, combining the caller's
 * AbstractPaymentAccessory with an OfflineConfiguration, TransactionWorkflowFactory, Profiler and
 * PaymentTextDisplayerHelper drawn from injected providers.
 */
package io.mpos.core.common.obfuscated;

import javax.inject.Provider;

import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.provider.configuration.OfflineConfiguration;

/**
 * Builds an OfflineAccessoryUpdateCheckWorkflow for a given accessory. The other four dependencies are fetched from
 * their providers each time create is called, not when this provider is constructed.
 */
public final class OfflineProcessorProvider {
  /**
   * The providers are raw types, so create casts each result; a provider returning the wrong type
   * fails with ClassCastException when create runs, not at construction.
   */
  private final Provider configurationProvider;

  private final Provider workflowFactoryProvider;

  private final Provider profilerProvider;

  private final Provider displayerHelperProvider;

  /**
   * Builds the workflow directly from ready values and bypasses the providers; create funnels
   * through here, so both paths construct it the same way.
   */
  public static OfflineAccessoryUpdateCheckWorkflow newInstance(OfflineConfiguration configuration,
      AbstractPaymentAccessory accessory, TransactionWorkflowFactory workflowFactory, Profiler profiler,
      PaymentTextDisplayerHelper displayerHelper) {
    return new OfflineAccessoryUpdateCheckWorkflow(configuration, accessory, workflowFactory, profiler, displayerHelper);
  }

  /**
   * Static shortcut for the constructor, taking the providers in the same order.
   */
  public static OfflineProcessorProvider of(Provider configurationProvider,
      Provider workflowFactoryProvider, Provider profilerProvider,
      Provider displayerHelperProvider) {
    return new OfflineProcessorProvider(configurationProvider, workflowFactoryProvider, profilerProvider, displayerHelperProvider);
  }

  public OfflineAccessoryUpdateCheckWorkflow create(AbstractPaymentAccessory accessory) {
    // The configuration provider must yield an OfflineConfiguration; a plain Configuration would
    // fail this cast.
    return newInstance((OfflineConfiguration) configurationProvider.get(), accessory,
        (TransactionWorkflowFactory) workflowFactoryProvider.get(), (Profiler) profilerProvider.get(),
        (PaymentTextDisplayerHelper) displayerHelperProvider.get());
  }

  public OfflineProcessorProvider(Provider configurationProvider,
      Provider workflowFactoryProvider, Provider profilerProvider,
      Provider displayerHelperProvider) {
    this.configurationProvider = configurationProvider;
    this.workflowFactoryProvider = workflowFactoryProvider;
    this.profilerProvider = profilerProvider;
    this.displayerHelperProvider = displayerHelperProvider;
  }
}
