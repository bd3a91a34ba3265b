package io.mpos.core.common.obfuscated;

import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.Locale;

/**
 * Supplier that builds a new PaymentQuickChipIccRefundWorkflow on every get(). Each dependency is
 * read from its provider at that moment.
 */
public final class PaymentQuickChipIccRefundWorkflowFactory implements ProviderFactories.Supplier {

    private final ProviderHolder.Provider2 processorProvider;

    private final ProviderHolder.Provider2 configurationProvider;

    private final ProviderHolder.Provider2 localeProvider;

    private final ProviderHolder.Provider2 transactionProvider;

    private final ProviderHolder.Provider2 fragmentFactoryProvider;

    private final ProviderHolder.Provider2 prompterProvider;

    private final ProviderHolder.Provider2 profilerProvider;

    public PaymentQuickChipIccRefundWorkflowFactory(ProviderHolder.Provider2 processorProvider, ProviderHolder.Provider2 configurationProvider, ProviderHolder.Provider2 localeProvider, ProviderHolder.Provider2 transactionProvider, ProviderHolder.Provider2 fragmentFactoryProvider, ProviderHolder.Provider2 prompterProvider, ProviderHolder.Provider2 profilerProvider) {
        this.processorProvider = processorProvider;
        this.configurationProvider = configurationProvider;
        this.localeProvider = localeProvider;
        this.transactionProvider = transactionProvider;
        this.fragmentFactoryProvider = fragmentFactoryProvider;
        this.prompterProvider = prompterProvider;
        this.profilerProvider = profilerProvider;
    }

    /**
     * Builds a workflow from ready-made dependencies, without going through providers.
     */
    public static PaymentQuickChipIccRefundWorkflow newWorkflow(TransactionProcessor processor, Configuration configuration, Locale deviceLocale, DefaultTransaction transaction, TransactionWorkflowFactory fragmentFactory, PaymentTextDisplayer prompter, Profiler profiler) {
        return new PaymentQuickChipIccRefundWorkflow(processor, configuration, deviceLocale, transaction, fragmentFactory, prompter, profiler);
    }

    @Override
    public Object get() {
        return createWorkflow();
    }

    public PaymentQuickChipIccRefundWorkflow createWorkflow() {
        // The providers are untyped. A provider returning the wrong type fails here with a
        // ClassCastException, when the workflow is created, not when the factory is built.
        return newWorkflow((TransactionProcessor) this.processorProvider.get(), (Configuration) this.configurationProvider.get(), (Locale) this.localeProvider.get(), (DefaultTransaction) this.transactionProvider.get(), (TransactionWorkflowFactory) this.fragmentFactoryProvider.get(), (PaymentTextDisplayer) this.prompterProvider.get(), (Profiler) this.profilerProvider.get());
    }

    /**
     * Static shortcut for the constructor. The providers are stored as given and are only called
     * in createWorkflow.
     */
    public static PaymentQuickChipIccRefundWorkflowFactory createFactory(ProviderHolder.Provider2 processorProvider, ProviderHolder.Provider2 configurationProvider, ProviderHolder.Provider2 localeProvider, ProviderHolder.Provider2 transactionProvider, ProviderHolder.Provider2 fragmentFactoryProvider, ProviderHolder.Provider2 prompterProvider, ProviderHolder.Provider2 profilerProvider) {
        return new PaymentQuickChipIccRefundWorkflowFactory(processorProvider, configurationProvider, localeProvider, transactionProvider, fragmentFactoryProvider, prompterProvider, profilerProvider);
    }
}
