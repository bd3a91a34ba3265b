package io.mpos.core.common.obfuscated;

import dagger.internal.Factory;

import javax.inject.Provider;

import io.mpos.featuretoggles.FeatureToggleManager;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.payworks.VoidQueue;

/**
 * A Factory that builds a new TransactionWorkflowFactory on every get, from the four dependencies
 * its constructor takes.
 */
public final class FragmentFactoryProvider implements Factory<TransactionWorkflowFactory> {
  private final Provider profilerProvider;

  private final Provider providerOptionsProvider;

  private final Provider voidQueueProvider;

  private final Provider featureToggleManagerProvider;

  public FragmentFactoryProvider(Provider profilerProvider, Provider providerOptionsProvider,
      Provider voidQueueProvider, Provider featureToggleManagerProvider) {
    this.profilerProvider = profilerProvider;
    this.providerOptionsProvider = providerOptionsProvider;
    this.voidQueueProvider = voidQueueProvider;
    this.featureToggleManagerProvider = featureToggleManagerProvider;
  }

  public static FragmentFactoryProvider of(Provider profilerProvider, Provider providerOptionsProvider,
      Provider voidQueueProvider, Provider featureToggleManagerProvider) {
    return new FragmentFactoryProvider(profilerProvider, providerOptionsProvider, voidQueueProvider, featureToggleManagerProvider);
  }

  public static TransactionWorkflowFactory newInstance(Profiler profiler, ProviderOptions providerOptions,
      VoidQueue voidQueue, FeatureToggleManager featureToggleManager) {
    return new TransactionWorkflowFactory(profiler, providerOptions, voidQueue, featureToggleManager);
  }

  @Override
  public TransactionWorkflowFactory get() {
    return newInstance((Profiler) profilerProvider.get(), (ProviderOptions) providerOptionsProvider.get(),
        (VoidQueue) voidQueueProvider.get(), (FeatureToggleManager) featureToggleManagerProvider.get());
  }
}
