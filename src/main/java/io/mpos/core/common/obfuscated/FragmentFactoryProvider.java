/*
 * Dagger factory that supplies a TransactionWorkflowFactory, taking its four dependencies from the
 * injected providers each time get is called. The providers are raw, so their values are cast to
 * the expected types only when get runs.
 */
package io.mpos.core.common.obfuscated;

import javax.inject.Provider;

import dagger.internal.Factory;
import io.mpos.featuretoggles.FeatureToggleManager;
import io.mpos.provider.ProviderOptions;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.payworks.VoidQueue;

/**
 * Builds a new TransactionWorkflowFactory on every get, from the current profiler, provider
 * options, void queue and feature toggle manager.
 */
public final class FragmentFactoryProvider implements Factory<TransactionWorkflowFactory> {
    /**
     * Raw javax.inject providers: a provider bound to another type fails with a ClassCastException
     * in get, not here.
     */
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

    @Override
    public TransactionWorkflowFactory get() {
        // Each call asks all four providers again and builds a new factory, so whether two
        // factories share a profiler or void queue depends on how those providers are scoped.
        return new TransactionWorkflowFactory((Profiler) profilerProvider.get(), (ProviderOptions) providerOptionsProvider.get(),
                (VoidQueue) voidQueueProvider.get(), (FeatureToggleManager) featureToggleManagerProvider.get());
    }

    /**
     * Static creation method, the same as calling the constructor with the providers in the same
     * order.
     */
    public static FragmentFactoryProvider of(Provider profilerProvider, Provider providerOptionsProvider,
                                             Provider voidQueueProvider, Provider featureToggleManagerProvider) {
        return new FragmentFactoryProvider(profilerProvider, providerOptionsProvider, voidQueueProvider, featureToggleManagerProvider);
    }
}
