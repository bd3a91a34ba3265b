package io.mpos.core.common.obfuscated;

import javax.inject.Provider;

import dagger.internal.Factory;

/**
 * Builds the FlowFactoryRegistry from the providers of the accessory workflow factories, asking
 * each provider on every get. The registry holds the factories the provider starts workflows
 * with; the authentication and update-status factories are accepted but not part of it.
 */
public final class FlowFactoryRegistryProvider implements Factory<FlowFactoryRegistry> {
    private final Provider offlineUpdateCheckFactoryProvider;
    private final Provider updateCheckFactoryProvider;
    private final Provider updateFactoryProvider;

    public FlowFactoryRegistryProvider(Provider offlineUpdateCheckFactoryProvider, Provider updateCheckFactoryProvider,
                                       Provider updateFactoryProvider, Provider authenticationFactoryProvider,
                                       Provider updateStatusFactoryProvider) {
        this.offlineUpdateCheckFactoryProvider = offlineUpdateCheckFactoryProvider;
        this.updateCheckFactoryProvider = updateCheckFactoryProvider;
        this.updateFactoryProvider = updateFactoryProvider;
    }

    @Override
    public FlowFactoryRegistry get() {
        return new FlowFactoryRegistry((AccessoryStrategyFactory) offlineUpdateCheckFactoryProvider.get(),
                (AccessoryUpdateCheckWorkflowFactory) updateCheckFactoryProvider.get(),
                (PaymentProcessorFactory) updateFactoryProvider.get());
    }

    public static FlowFactoryRegistryProvider of(Provider offlineUpdateCheckFactoryProvider, Provider updateCheckFactoryProvider,
                                                 Provider updateFactoryProvider, Provider authenticationFactoryProvider,
                                                 Provider updateStatusFactoryProvider) {
        return new FlowFactoryRegistryProvider(offlineUpdateCheckFactoryProvider, updateCheckFactoryProvider,
                updateFactoryProvider, authenticationFactoryProvider, updateStatusFactoryProvider);
    }
}
