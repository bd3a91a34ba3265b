/*
 * Dagger factory that builds the Workflow for gift-card transactions. Each get pulls the
 * processor, configuration, locale, transaction, fragment factory, profiler and the two
 * text-display helpers from their providers and passes them to a new GiftCardTransactionWorkflow.
 * Nothing is cached, so every call yields a separate workflow.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.Locale;

/**
 * Supplier of a new GiftCardTransactionWorkflow on each call, for the transaction of the
 * transaction component.
 */
public final class GiftCardWorkflowFactory implements dagger.internal.Factory<Workflow> {
    /**
     * Raw providers: the type of each value is checked only by the casts in get, where a wrong
     * binding shows up as a ClassCastException.
     */
    private final javax.inject.Provider processorProvider;
    private final javax.inject.Provider configurationProvider;
    private final javax.inject.Provider localeProvider;
    private final javax.inject.Provider transactionProvider;
    private final javax.inject.Provider fragmentFactoryProvider;
    private final javax.inject.Provider profilerProvider;
    private final javax.inject.Provider paymentTextDisplayerProvider;
    private final javax.inject.Provider paymentTextDisplayerHelperProvider;
    private final javax.inject.Provider delayConfigProvider;

    /**
     * The constructor only stores the providers; no provider is called until get.
     */
    public GiftCardWorkflowFactory(javax.inject.Provider processorProvider, javax.inject.Provider configurationProvider,
                                   javax.inject.Provider localeProvider, javax.inject.Provider transactionProvider,
                                   javax.inject.Provider fragmentFactoryProvider, javax.inject.Provider profilerProvider,
                                   javax.inject.Provider paymentTextDisplayerProvider,
                                   javax.inject.Provider paymentTextDisplayerHelperProvider,
                                   javax.inject.Provider delayConfigProvider) {
        this.processorProvider = processorProvider;
        this.configurationProvider = configurationProvider;
        this.localeProvider = localeProvider;
        this.transactionProvider = transactionProvider;
        this.fragmentFactoryProvider = fragmentFactoryProvider;
        this.profilerProvider = profilerProvider;
        this.paymentTextDisplayerProvider = paymentTextDisplayerProvider;
        this.paymentTextDisplayerHelperProvider = paymentTextDisplayerHelperProvider;
        this.delayConfigProvider = delayConfigProvider;
    }

    @Override
    public Workflow get() {
        // Values are fetched anew on each call, so whether two workflows share, say, one
        // transaction depends on how the transaction provider is scoped. The casts must follow the
        // parameter order of GiftCardTransactionWorkflow's constructor.
        return new GiftCardTransactionWorkflow((TransactionProcessor) processorProvider.get(),
                (Configuration) configurationProvider.get(), (Locale) localeProvider.get(),
                (DefaultTransaction) transactionProvider.get(), (TransactionWorkflowFactory) fragmentFactoryProvider.get(),
                (Profiler) profilerProvider.get(), (PaymentTextDisplayer) paymentTextDisplayerProvider.get(),
                (PaymentTextDisplayerHelper) paymentTextDisplayerHelperProvider.get());
    }

    /**
     * Static creation method, equivalent to the constructor and taking the providers in the same
     * order.
     */
    public static GiftCardWorkflowFactory create(javax.inject.Provider processorProvider, javax.inject.Provider configurationProvider,
                                                 javax.inject.Provider localeProvider, javax.inject.Provider transactionProvider,
                                                 javax.inject.Provider fragmentFactoryProvider, javax.inject.Provider profilerProvider,
                                                 javax.inject.Provider paymentTextDisplayerProvider,
                                                 javax.inject.Provider paymentTextDisplayerHelperProvider,
                                                 javax.inject.Provider delayConfigProvider) {
        return new GiftCardWorkflowFactory(processorProvider, configurationProvider, localeProvider, transactionProvider,
                fragmentFactoryProvider, profilerProvider, paymentTextDisplayerProvider, paymentTextDisplayerHelperProvider,
                delayConfigProvider);
    }
}
