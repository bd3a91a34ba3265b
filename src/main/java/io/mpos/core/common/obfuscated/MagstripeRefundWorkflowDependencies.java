package io.mpos.core.common.obfuscated;

import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.Locale;

/**
 * Holds providers for every refund workflow dependency except the wrapper provider, which is
 * passed in on each call.
 */
public final class MagstripeRefundWorkflowDependencies {
    private final InjectTypes.Provider2 accessoryHandlerProvider;
    private final InjectTypes.Provider2 configurationProvider;
    private final InjectTypes.Provider2 fallbackHandlerProvider;
    private final InjectTypes.Provider2 fragmentFactoryProvider;
    private final InjectTypes.Provider2 interactionProvider;
    private final InjectTypes.Provider2 localeProvider;
    private final InjectTypes.Provider2 processorProvider;
    private final InjectTypes.Provider2 profilerProvider;
    private final InjectTypes.Provider2 schemeResolverProvider;
    private final InjectTypes.Provider2 transactionProvider;

    /**
     * Resolves every provider afresh on each call. The two AccessoryOperationHandler slots come
     * from accessoryHandlerProvider and fallbackHandlerProvider, and the last argument comes from
     * fragmentFactoryProvider. Swapping any of them still compiles.
     */
    public PaymentMagstripeRefundWorkflow create(PaymentMagstripeRefundWorkflow.MagstripeWrapperProvider provider) {
        return createWith((TransactionProcessor) this.processorProvider.get(), (Configuration) this.configurationProvider.get(), (Locale) this.localeProvider.get(), (DefaultTransaction) this.transactionProvider.get(), (TransactionWorkflowFactory) this.interactionProvider.get(), (AccessoryOperationHandler) this.accessoryHandlerProvider.get(), (PaymentSchemeResolver) this.schemeResolverProvider.get(), provider, (Profiler) this.profilerProvider.get(), (AccessoryOperationHandler) this.fallbackHandlerProvider.get(), (PaymentTextDisplayerHelper) this.fragmentFactoryProvider.get());
    }

    /**
     * accessory and accessoryRefundHandler share a type, so the compiler cannot catch them being
     * swapped.
     */
    public static PaymentMagstripeRefundWorkflow createWith(TransactionProcessor processor, Configuration configuration, Locale locale, DefaultTransaction transaction, TransactionWorkflowFactory workflowFactory, AccessoryOperationHandler accessory, PaymentSchemeResolver schemeResolver, PaymentMagstripeRefundWorkflow.MagstripeWrapperProvider wrapper, Profiler stateTracker, AccessoryOperationHandler accessoryRefundHandler, PaymentTextDisplayerHelper textDisplayerHelper) {
        return new PaymentMagstripeRefundWorkflow(processor, configuration, locale, transaction, workflowFactory, accessory, schemeResolver, wrapper, stateTracker, accessoryRefundHandler, textDisplayerHelper);
    }

    /**
     * The parameter order differs from the field declaration order, so positional calls must
     * follow this signature.
     */
    public static MagstripeRefundWorkflowDependencies forProviders(InjectTypes.Provider2 processorProvider, InjectTypes.Provider2 configurationProvider, InjectTypes.Provider2 localeProvider, InjectTypes.Provider2 transactionProvider, InjectTypes.Provider2 interactionProvider, InjectTypes.Provider2 accessoryHandlerProvider, InjectTypes.Provider2 schemeResolverProvider, InjectTypes.Provider2 profilerProvider, InjectTypes.Provider2 fallbackHandlerProvider, InjectTypes.Provider2 fragmentFactoryProvider) {
        return new MagstripeRefundWorkflowDependencies(processorProvider, configurationProvider, localeProvider, transactionProvider, interactionProvider, accessoryHandlerProvider, schemeResolverProvider, profilerProvider, fallbackHandlerProvider, fragmentFactoryProvider);
    }

    public MagstripeRefundWorkflowDependencies(InjectTypes.Provider2 processorProvider, InjectTypes.Provider2 configurationProvider, InjectTypes.Provider2 localeProvider, InjectTypes.Provider2 transactionProvider, InjectTypes.Provider2 interactionProvider, InjectTypes.Provider2 accessoryHandlerProvider, InjectTypes.Provider2 schemeResolverProvider, InjectTypes.Provider2 profilerProvider, InjectTypes.Provider2 fallbackHandlerProvider, InjectTypes.Provider2 fragmentFactoryProvider) {
        this.processorProvider = processorProvider;
        this.configurationProvider = configurationProvider;
        this.localeProvider = localeProvider;
        this.transactionProvider = transactionProvider;
        this.interactionProvider = interactionProvider;
        this.accessoryHandlerProvider = accessoryHandlerProvider;
        this.schemeResolverProvider = schemeResolverProvider;
        this.profilerProvider = profilerProvider;
        this.fallbackHandlerProvider = fallbackHandlerProvider;
        this.fragmentFactoryProvider = fragmentFactoryProvider;
    }
}
