/*
 * Dagger-style factory for PaymentMotoWorkflow. create pulls a value from each of eight raw
 * providers, casts it and passes them to createWith, which calls the workflow constructor in the
 * same order. get forwards to create, so every request yields a new workflow built from the
 * providers' current values. The providers are stored once by the constructor and never replaced.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.Locale;

public final class PaymentWorkflowStartProvider implements dagger.internal.Factory {
    /**
     * Supplies the PaymentTextDisplayer passed in the workflow's seventh constructor slot.
     */
    private final javax.inject.Provider accessoryHandlerProvider;
    private final javax.inject.Provider configurationProvider;
    /**
     * Supplies the PaymentTextDisplayerHelper passed as the workflow's last argument.
     */
    private final javax.inject.Provider textDisplayerHelperProvider;
    private final javax.inject.Provider interactionProvider;
    private final javax.inject.Provider localeProvider;
    private final javax.inject.Provider processorProvider;
    private final javax.inject.Provider profilerProvider;
    private final javax.inject.Provider transactionProvider;

    public PaymentMotoWorkflow create() {
        // The profiler is fetched before the displayer to match the workflow constructor, which
        // takes the profiler sixth and the displayer seventh. A provider of the wrong type fails
        // here with ClassCastException.
        return createWith((TransactionProcessor) this.processorProvider.get(), (Configuration) this.configurationProvider.get(), (Locale) this.localeProvider.get(), (DefaultTransaction) this.transactionProvider.get(), (TransactionWorkflowFactory) this.interactionProvider.get(), (Profiler) this.profilerProvider.get(), (PaymentTextDisplayer) this.accessoryHandlerProvider.get(), (PaymentTextDisplayerHelper) this.textDisplayerHelperProvider.get());
    }

    /**
     * Pass-through with no checks. The caller's objects reach the workflow as given, nulls
     * included.
     */
    public static PaymentMotoWorkflow createWith(TransactionProcessor processor, Configuration configuration, Locale locale, DefaultTransaction transaction, TransactionWorkflowFactory workflowFactory, Profiler profiler, PaymentTextDisplayer accessory, PaymentTextDisplayerHelper textDisplayerHelper) {
        return new PaymentMotoWorkflow(processor, configuration, locale, transaction, workflowFactory, profiler, accessory, textDisplayerHelper);
    }

    /**
     * The order differs from the field order; for example, profilerProvider comes before
     * accessoryHandlerProvider. All are Providers, so a swap compiles.
     */
    public static PaymentWorkflowStartProvider forProviders(javax.inject.Provider processorProvider, javax.inject.Provider configurationProvider, javax.inject.Provider localeProvider, javax.inject.Provider transactionProvider, javax.inject.Provider interactionProvider, javax.inject.Provider profilerProvider, javax.inject.Provider accessoryHandlerProvider, javax.inject.Provider textDisplayerHelperProvider) {
        return new PaymentWorkflowStartProvider(processorProvider, configurationProvider, localeProvider, transactionProvider, interactionProvider, profilerProvider, accessoryHandlerProvider, textDisplayerHelperProvider);
    }

    /**
     * Same parameter order as forProviders. Nothing is fetched until create runs.
     */
    public PaymentWorkflowStartProvider(javax.inject.Provider processorProvider, javax.inject.Provider configurationProvider, javax.inject.Provider localeProvider, javax.inject.Provider transactionProvider, javax.inject.Provider interactionProvider, javax.inject.Provider profilerProvider, javax.inject.Provider accessoryHandlerProvider, javax.inject.Provider textDisplayerHelperProvider) {
        this.processorProvider = processorProvider;
        this.configurationProvider = configurationProvider;
        this.localeProvider = localeProvider;
        this.transactionProvider = transactionProvider;
        this.interactionProvider = interactionProvider;
        this.profilerProvider = profilerProvider;
        this.accessoryHandlerProvider = accessoryHandlerProvider;
        this.textDisplayerHelperProvider = textDisplayerHelperProvider;
    }

    @Override
    public Object get() {
        // Returns Object to satisfy the untyped Factory interface. Calling create directly gives a
        // PaymentMotoWorkflow without a cast.
        return create();
    }
}
