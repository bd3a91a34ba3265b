/*
 * Dagger-style factory for the quick chip refund workflow. It holds one javax.inject.Provider per
 * constructor argument. Each call to get or createWorkflow pulls a fresh value from every
 * provider, in constructor order, and builds a new workflow. The providers are raw types, so each
 * value is cast to the parameter type at creation, and a provider of the wrong type fails with a
 * ClassCastException at that point. The static createFactory and newWorkflow methods let callers
 * build the factory, or the workflow itself, without going through Dagger.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.Locale;

public final class PaymentQuickChipIccRefundWorkflowFactory implements dagger.internal.Factory {

    /**
     * Raw providers, stored as given and read only when a workflow is created.
     */
    private final javax.inject.Provider processorProvider;

    private final javax.inject.Provider configurationProvider;

    private final javax.inject.Provider localeProvider;

    private final javax.inject.Provider transactionProvider;

    private final javax.inject.Provider fragmentFactoryProvider;

    private final javax.inject.Provider prompterProvider;

    private final javax.inject.Provider profilerProvider;

    public PaymentQuickChipIccRefundWorkflowFactory(javax.inject.Provider processorProvider, javax.inject.Provider configurationProvider, javax.inject.Provider localeProvider, javax.inject.Provider transactionProvider, javax.inject.Provider fragmentFactoryProvider, javax.inject.Provider prompterProvider, javax.inject.Provider profilerProvider) {
        this.processorProvider = processorProvider;
        this.configurationProvider = configurationProvider;
        this.localeProvider = localeProvider;
        this.transactionProvider = transactionProvider;
        this.fragmentFactoryProvider = fragmentFactoryProvider;
        this.prompterProvider = prompterProvider;
        this.profilerProvider = profilerProvider;
    }

    public static PaymentQuickChipIccRefundWorkflow newWorkflow(TransactionProcessor processor, Configuration configuration, Locale deviceLocale, DefaultTransaction transaction, TransactionWorkflowFactory fragmentFactory, PaymentTextDisplayer prompter, Profiler profiler) {
        return new PaymentQuickChipIccRefundWorkflow(processor, configuration, deviceLocale, transaction, fragmentFactory, prompter, profiler);
    }

    @Override
    public Object get() {
        return createWorkflow();
    }

    public PaymentQuickChipIccRefundWorkflow createWorkflow() {
        // The providers are read in the constructor's parameter order; a provider that returns
        // null passes null into the workflow constructor.
        return newWorkflow((TransactionProcessor) this.processorProvider.get(), (Configuration) this.configurationProvider.get(), (Locale) this.localeProvider.get(), (DefaultTransaction) this.transactionProvider.get(), (TransactionWorkflowFactory) this.fragmentFactoryProvider.get(), (PaymentTextDisplayer) this.prompterProvider.get(), (Profiler) this.profilerProvider.get());
    }

    public static PaymentQuickChipIccRefundWorkflowFactory createFactory(javax.inject.Provider processorProvider, javax.inject.Provider configurationProvider, javax.inject.Provider localeProvider, javax.inject.Provider transactionProvider, javax.inject.Provider fragmentFactoryProvider, javax.inject.Provider prompterProvider, javax.inject.Provider profilerProvider) {
        return new PaymentQuickChipIccRefundWorkflowFactory(processorProvider, configurationProvider, localeProvider, transactionProvider, fragmentFactoryProvider, prompterProvider, profilerProvider);
    }
}
