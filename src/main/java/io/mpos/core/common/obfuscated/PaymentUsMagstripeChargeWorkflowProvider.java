package io.mpos.core.common.obfuscated;

import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.Locale;

/**
 * Supplier that builds a new charge workflow on every get(). The providers are read when get() is
 * called, not when this object is constructed.
 */
public final class PaymentUsMagstripeChargeWorkflowProvider implements ProviderFactories.Supplier {
    private final ProviderHolder.Provider2 processorProvider;
    private final ProviderHolder.Provider2 configurationProvider;
    private final ProviderHolder.Provider2 localeProvider;
    private final ProviderHolder.Provider2 transactionProvider;
    private final ProviderHolder.Provider2 fragmentFactoryProvider;
    private final ProviderHolder.Provider2 imageHelperProvider;
    private final ProviderHolder.Provider2 schemeResolverProvider;
    private final ProviderHolder.Provider2 profilerProvider;

    public PaymentUsMagstripeChargeWorkflow createWorkflow() {
        // Each provider result is cast to the parameter in the same position. If a provider is
        // wired to the wrong type, this fails here with ClassCastException, not at construction.
        // The argument order must match the constructor.
        return createWorkflow((TransactionProcessor) processorProvider.get(), (Configuration) configurationProvider.get(), (Locale) localeProvider.get(), (DefaultTransaction) transactionProvider.get(), (TransactionWorkflowFactory) fragmentFactoryProvider.get(), (AbstractImageHelper) imageHelperProvider.get(), (PaymentSchemeResolver) schemeResolverProvider.get(), (Profiler) profilerProvider.get());
    }

    /**
     * Builds a workflow directly from values, without going through the providers.
     */
    public static PaymentUsMagstripeChargeWorkflow createWorkflow(TransactionProcessor transactionProcessor, Configuration configuration, Locale locale, DefaultTransaction transaction, TransactionWorkflowFactory fragmentFactory, AbstractImageHelper abstractImageHelper, PaymentSchemeResolver schemeResolver, Profiler profiler) {
        return new PaymentUsMagstripeChargeWorkflow(transactionProcessor, configuration, locale, transaction, fragmentFactory, abstractImageHelper, schemeResolver, profiler);
    }

    public static PaymentUsMagstripeChargeWorkflowProvider ofProviders(ProviderHolder.Provider2 processorProvider, ProviderHolder.Provider2 configurationProvider, ProviderHolder.Provider2 localeProvider, ProviderHolder.Provider2 transactionProvider, ProviderHolder.Provider2 fragmentFactoryProvider, ProviderHolder.Provider2 imageHelperProvider, ProviderHolder.Provider2 schemeResolverProvider, ProviderHolder.Provider2 profilerProvider) {
        return new PaymentUsMagstripeChargeWorkflowProvider(processorProvider,configurationProvider, localeProvider, transactionProvider, fragmentFactoryProvider, imageHelperProvider, schemeResolverProvider, profilerProvider);
    }

    /**
     * The providers are stored as given. They are not called or checked until createWorkflow()
     * runs.
     */
    public PaymentUsMagstripeChargeWorkflowProvider(ProviderHolder.Provider2 processorProvider, ProviderHolder.Provider2 configurationProvider, ProviderHolder.Provider2 localeProvider, ProviderHolder.Provider2 transactionProvider, ProviderHolder.Provider2 fragmentFactoryProvider, ProviderHolder.Provider2 imageHelperProvider, ProviderHolder.Provider2 schemeResolverProvider, ProviderHolder.Provider2 profilerProvider) {
        this.processorProvider = processorProvider;
        this.configurationProvider = configurationProvider;
        this.localeProvider = localeProvider;
        this.transactionProvider = transactionProvider;
        this.fragmentFactoryProvider = fragmentFactoryProvider;
        this.imageHelperProvider = imageHelperProvider;
        this.schemeResolverProvider = schemeResolverProvider;
        this.profilerProvider = profilerProvider;
    }

    @Override
    public Object get() {
        return this.createWorkflow();
    }
}
