/*
 * Dagger-style factory for PaymentMagstripeChargeWorkflow. It keeps nine raw providers and, on
 * create or get, pulls one value from each and calls createWith. createWith passes its arguments
 * to the workflow constructor in the same order, and forProviders mirrors the public constructor.
 * Every cast happens at call time, so a provider bound to the wrong type is only detected when a
 * workflow is built.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.Locale;

/**
 * Supplier that builds a new PaymentMagstripeChargeWorkflow on each call, taking every dependency from its
 * provider at that moment.
 */
public final class PaymentWorkflowProvider implements dagger.internal.Factory {
    private final javax.inject.Provider processorProvider;
    private final javax.inject.Provider configurationProvider;
    private final javax.inject.Provider localeProvider;
    /**
     * Read on every create call and not cached. Each workflow gets whatever transaction the
     * provider yields at that moment.
     */
    private final javax.inject.Provider transactionProvider;
    private final javax.inject.Provider interactionProvider;
    /**
     * Supplies the AbstractImageHelper the charge workflow receives. The refund workflow's
     * dependencies have no such slot.
     */
    private final javax.inject.Provider imageHelperProvider;
    private final javax.inject.Provider schemeResolverProvider;
    private final javax.inject.Provider profilerProvider;
    private final javax.inject.Provider accessoryHandlerProvider;

    public PaymentMagstripeChargeWorkflow create() {
        // Each get result is cast to the type createWith expects in that position. A provider
        // bound to another type therefore throws ClassCastException here, not when the factory is
        // wired.
        return createWith((TransactionProcessor) this.processorProvider.get(), (Configuration) this.configurationProvider.get(), (Locale) this.localeProvider.get(), (DefaultTransaction) this.transactionProvider.get(), (TransactionWorkflowFactory) this.interactionProvider.get(), (AbstractImageHelper) this.imageHelperProvider.get(), (PaymentSchemeResolver) this.schemeResolverProvider.get(), (Profiler) this.profilerProvider.get(), (PaymentTextDisplayer) this.accessoryHandlerProvider.get());
    }

    /**
     * No checks or defaults. Null arguments go straight to the workflow constructor.
     */
    public static PaymentMagstripeChargeWorkflow createWith(TransactionProcessor processor, Configuration configuration, Locale locale, DefaultTransaction transaction, TransactionWorkflowFactory workflowFactory, AbstractImageHelper imageHelper, PaymentSchemeResolver schemeResolver, Profiler profiler, PaymentTextDisplayer accessoryHandler) {
        return new PaymentMagstripeChargeWorkflow(processor, configuration, locale, transaction, workflowFactory, imageHelper, schemeResolver, profiler, accessoryHandler);
    }

    /**
     * Same argument order as the constructor, which matches the field declaration order.
     */
    public static PaymentWorkflowProvider forProviders(javax.inject.Provider processorProvider, javax.inject.Provider configurationProvider, javax.inject.Provider localeProvider, javax.inject.Provider transactionProvider, javax.inject.Provider interactionProvider, javax.inject.Provider imageHelperProvider, javax.inject.Provider schemeResolverProvider, javax.inject.Provider profilerProvider, javax.inject.Provider accessoryHandlerProvider) {
        return new PaymentWorkflowProvider(processorProvider, configurationProvider, localeProvider, transactionProvider, interactionProvider, imageHelperProvider, schemeResolverProvider, profilerProvider, accessoryHandlerProvider);
    }

    /**
     * Only stores the providers. Nothing is fetched until create runs.
     */
    public PaymentWorkflowProvider(javax.inject.Provider processorProvider, javax.inject.Provider configurationProvider, javax.inject.Provider localeProvider, javax.inject.Provider transactionProvider, javax.inject.Provider interactionProvider, javax.inject.Provider imageHelperProvider, javax.inject.Provider schemeResolverProvider, javax.inject.Provider profilerProvider, javax.inject.Provider accessoryHandlerProvider) {
        this.processorProvider = processorProvider;
        this.configurationProvider = configurationProvider;
        this.localeProvider = localeProvider;
        this.transactionProvider = transactionProvider;
        this.interactionProvider = interactionProvider;
        this.imageHelperProvider = imageHelperProvider;
        this.schemeResolverProvider = schemeResolverProvider;
        this.profilerProvider = profilerProvider;
        this.accessoryHandlerProvider = accessoryHandlerProvider;
    }

    /**
     * Untyped Supplier entry point; callers receive the PaymentMagstripeChargeWorkflow as Object.
     */
    @Override
    public Object get() {
        return create();
    }
}
