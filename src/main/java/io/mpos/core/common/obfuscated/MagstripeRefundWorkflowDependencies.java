/*
 * Holds one untyped provider per constructor argument of PaymentMagstripeRefundWorkflow and builds
 * a new workflow from them when create is called with a wrapper provider. The wrapper is the only
 * argument the caller chooses. Everything else is fetched from the providers at that moment, so
 * two calls can see different transactions or configurations if the providers return different
 * objects. createWith is the static path for callers that already hold the objects, and
 * forProviders is a static alternative to the constructor with the same argument order. Because
 * the providers are raw, a provider of the wrong type fails only at create time, with
 * ClassCastException.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.Locale;

public final class MagstripeRefundWorkflowDependencies {
    /**
     * Supplies the displayer passed to the workflow's superclass. This is not the one the workflow
     * uses for its execution and completion prompts.
     */
    private final javax.inject.Provider accessoryHandlerProvider;
    private final javax.inject.Provider configurationProvider;
    /**
     * Supplies the displayer the refund workflow keeps for its execution and completion prompts.
     */
    private final javax.inject.Provider fallbackHandlerProvider;
    /**
     * Supplies the PaymentTextDisplayerHelper, which is the workflow's last constructor argument.
     */
    private final javax.inject.Provider fragmentFactoryProvider;
    /**
     * Supplies the TransactionWorkflowFactory.
     */
    private final javax.inject.Provider interactionProvider;
    private final javax.inject.Provider localeProvider;
    private final javax.inject.Provider processorProvider;
    private final javax.inject.Provider profilerProvider;
    private final javax.inject.Provider schemeResolverProvider;
    private final javax.inject.Provider transactionProvider;

    /**
     * Resolves every provider afresh on each call. The two PaymentTextDisplayer slots come
     * from accessoryHandlerProvider and fallbackHandlerProvider, and the last argument comes from
     * fragmentFactoryProvider. Swapping any of them still compiles.
     */
    public PaymentMagstripeRefundWorkflow create(PaymentMagstripeRefundWorkflow.MagstripeWrapperProvider provider) {
        return createWith((TransactionProcessor) this.processorProvider.get(), (Configuration) this.configurationProvider.get(), (Locale) this.localeProvider.get(), (DefaultTransaction) this.transactionProvider.get(), (TransactionWorkflowFactory) this.interactionProvider.get(), (PaymentTextDisplayer) this.accessoryHandlerProvider.get(), (PaymentSchemeResolver) this.schemeResolverProvider.get(), provider, (Profiler) this.profilerProvider.get(), (PaymentTextDisplayer) this.fallbackHandlerProvider.get(), (PaymentTextDisplayerHelper) this.fragmentFactoryProvider.get());
    }

    /**
     * The argument order matches the workflow constructor exactly, so this is a plain pass-through
     * with no defaults or checks. Null values are passed on unchanged.
     */
    public static PaymentMagstripeRefundWorkflow createWith(TransactionProcessor processor, Configuration configuration, Locale locale, DefaultTransaction transaction, TransactionWorkflowFactory workflowFactory, PaymentTextDisplayer accessory, PaymentSchemeResolver schemeResolver, PaymentMagstripeRefundWorkflow.MagstripeWrapperProvider wrapper, Profiler stateTracker, PaymentTextDisplayer accessoryRefundHandler, PaymentTextDisplayerHelper textDisplayerHelper) {
        return new PaymentMagstripeRefundWorkflow(processor, configuration, locale, transaction, workflowFactory, accessory, schemeResolver, wrapper, stateTracker, accessoryRefundHandler, textDisplayerHelper);
    }

    /**
     * Takes providers in the same order as the constructor, which differs from the field order.
     * Callers must follow this parameter list, because every parameter is a Provider.
     */
    public static MagstripeRefundWorkflowDependencies forProviders(javax.inject.Provider processorProvider, javax.inject.Provider configurationProvider, javax.inject.Provider localeProvider, javax.inject.Provider transactionProvider, javax.inject.Provider interactionProvider, javax.inject.Provider accessoryHandlerProvider, javax.inject.Provider schemeResolverProvider, javax.inject.Provider profilerProvider, javax.inject.Provider fallbackHandlerProvider, javax.inject.Provider fragmentFactoryProvider) {
        return new MagstripeRefundWorkflowDependencies(processorProvider, configurationProvider, localeProvider, transactionProvider, interactionProvider, accessoryHandlerProvider, schemeResolverProvider, profilerProvider, fallbackHandlerProvider, fragmentFactoryProvider);
    }

    /**
     * Only stores the providers. Nothing is fetched until create runs.
     */
    public MagstripeRefundWorkflowDependencies(javax.inject.Provider processorProvider, javax.inject.Provider configurationProvider, javax.inject.Provider localeProvider, javax.inject.Provider transactionProvider, javax.inject.Provider interactionProvider, javax.inject.Provider accessoryHandlerProvider, javax.inject.Provider schemeResolverProvider, javax.inject.Provider profilerProvider, javax.inject.Provider fallbackHandlerProvider, javax.inject.Provider fragmentFactoryProvider) {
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
