/*
 * Supplies new charge workflows to the injection graph. It holds eight providers, and each get()
 * call takes one value from every provider, casts each to the matching constructor parameter type
 * and builds a new PaymentUsMagstripeChargeWorkflow.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.Locale;

public final class PaymentUsMagstripeChargeWorkflowProvider implements dagger.internal.Factory {
    /**
     * The providers are untyped, so each value's type is checked only by the casts in
     * createWorkflow(). A wrong type shows up there as a ClassCastException, not when the factory
     * is built.
     */
    private final javax.inject.Provider processorProvider;
    private final javax.inject.Provider configurationProvider;
    private final javax.inject.Provider localeProvider;
    private final javax.inject.Provider transactionProvider;
    private final javax.inject.Provider fragmentFactoryProvider;
    private final javax.inject.Provider imageHelperProvider;
    private final javax.inject.Provider schemeResolverProvider;
    private final javax.inject.Provider profilerProvider;

    /**
     * Each call queries all eight providers again, and the casts follow the constructor's
     * parameter order exactly.
     */
    public PaymentUsMagstripeChargeWorkflow createWorkflow() {
        return createWorkflow((TransactionProcessor) processorProvider.get(), (Configuration) configurationProvider.get(), (Locale) localeProvider.get(), (DefaultTransaction) transactionProvider.get(), (TransactionWorkflowFactory) fragmentFactoryProvider.get(), (AbstractImageHelper) imageHelperProvider.get(), (PaymentSchemeResolver) schemeResolverProvider.get(), (Profiler) profilerProvider.get());
    }

    /**
     * Builds a workflow directly from values already at hand, without going through any provider.
     */
    public static PaymentUsMagstripeChargeWorkflow createWorkflow(TransactionProcessor transactionProcessor, Configuration configuration, Locale locale, DefaultTransaction transaction, TransactionWorkflowFactory fragmentFactory, AbstractImageHelper abstractImageHelper, PaymentSchemeResolver schemeResolver, Profiler profiler) {
        return new PaymentUsMagstripeChargeWorkflow(transactionProcessor, configuration, locale, transaction, fragmentFactory, abstractImageHelper, schemeResolver, profiler);
    }

    /**
     * Static counterpart to the constructor, taking the providers in the same order.
     */
    public static PaymentUsMagstripeChargeWorkflowProvider ofProviders(javax.inject.Provider processorProvider, javax.inject.Provider configurationProvider, javax.inject.Provider localeProvider, javax.inject.Provider transactionProvider, javax.inject.Provider fragmentFactoryProvider, javax.inject.Provider imageHelperProvider, javax.inject.Provider schemeResolverProvider, javax.inject.Provider profilerProvider) {
        return new PaymentUsMagstripeChargeWorkflowProvider(processorProvider,configurationProvider, localeProvider, transactionProvider, fragmentFactoryProvider, imageHelperProvider, schemeResolverProvider, profilerProvider);
    }

    public PaymentUsMagstripeChargeWorkflowProvider(javax.inject.Provider processorProvider, javax.inject.Provider configurationProvider, javax.inject.Provider localeProvider, javax.inject.Provider transactionProvider, javax.inject.Provider fragmentFactoryProvider, javax.inject.Provider imageHelperProvider, javax.inject.Provider schemeResolverProvider, javax.inject.Provider profilerProvider) {
        this.processorProvider = processorProvider;
        this.configurationProvider = configurationProvider;
        this.localeProvider = localeProvider;
        this.transactionProvider = transactionProvider;
        this.fragmentFactoryProvider = fragmentFactoryProvider;
        this.imageHelperProvider = imageHelperProvider;
        this.schemeResolverProvider = schemeResolverProvider;
        this.profilerProvider = profilerProvider;
    }

    /**
     * Factory entry point; returns a new workflow on every call.
     */
    @Override
    public Object get() {
        return this.createWorkflow();
    }
}
