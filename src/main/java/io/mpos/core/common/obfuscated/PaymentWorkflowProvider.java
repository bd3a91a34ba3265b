package io.mpos.core.common.obfuscated;

import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.Locale;

/**
 * Supplier that builds a new CardPaymentWorkflow on each call, taking every dependency from its
 * provider at that moment.
 */
public final class PaymentWorkflowProvider implements FactoryTypes.Supplier {
    private final InjectTypes.Provider2 processorProvider;
    private final InjectTypes.Provider2 configurationProvider;
    private final InjectTypes.Provider2 localeProvider;
    private final InjectTypes.Provider2 transactionProvider;
    private final InjectTypes.Provider2 interactionProvider;
    private final InjectTypes.Provider2 imageHelperProvider;
    private final InjectTypes.Provider2 schemeResolverProvider;
    private final InjectTypes.Provider2 profilerProvider;
    private final InjectTypes.Provider2 accessoryHandlerProvider;

    /**
     * Every call asks all nine providers again. A provider that yields the wrong type fails here
     * with ClassCastException. The argument order must match createWith.
     */
    public CardPaymentWorkflow create() {
        return createWith((TransactionProcessor) this.processorProvider.get(), (Configuration) this.configurationProvider.get(), (Locale) this.localeProvider.get(), (DefaultTransaction) this.transactionProvider.get(), (TransactionWorkflowFactory) this.interactionProvider.get(), (AbstractImageHelper) this.imageHelperProvider.get(), (PaymentSchemeResolver) this.schemeResolverProvider.get(), (Profiler) this.profilerProvider.get(), (AccessoryOperationHandler) this.accessoryHandlerProvider.get());
    }

    /**
     * Builds the workflow directly from dependencies that are already resolved, without going
     * through the providers.
     */
    public static CardPaymentWorkflow createWith(TransactionProcessor processor, Configuration configuration, Locale locale, DefaultTransaction transaction, TransactionWorkflowFactory workflowFactory, AbstractImageHelper imageHelper, PaymentSchemeResolver schemeResolver, Profiler profiler, AccessoryOperationHandler accessoryHandler) {
        return new CardPaymentWorkflow(processor, configuration, locale, transaction, workflowFactory, imageHelper, schemeResolver, profiler, accessoryHandler);
    }

    /**
     * Static equivalent of the constructor. All parameters are Provider2, so a swapped argument
     * compiles but wires the wrong dependency.
     */
    public static PaymentWorkflowProvider forProviders(InjectTypes.Provider2 processorProvider, InjectTypes.Provider2 configurationProvider, InjectTypes.Provider2 localeProvider, InjectTypes.Provider2 transactionProvider, InjectTypes.Provider2 interactionProvider, InjectTypes.Provider2 imageHelperProvider, InjectTypes.Provider2 schemeResolverProvider, InjectTypes.Provider2 profilerProvider, InjectTypes.Provider2 accessoryHandlerProvider) {
        return new PaymentWorkflowProvider(processorProvider, configurationProvider, localeProvider, transactionProvider, interactionProvider, imageHelperProvider, schemeResolverProvider, profilerProvider, accessoryHandlerProvider);
    }

    public PaymentWorkflowProvider(InjectTypes.Provider2 processorProvider, InjectTypes.Provider2 configurationProvider, InjectTypes.Provider2 localeProvider, InjectTypes.Provider2 transactionProvider, InjectTypes.Provider2 interactionProvider, InjectTypes.Provider2 imageHelperProvider, InjectTypes.Provider2 schemeResolverProvider, InjectTypes.Provider2 profilerProvider, InjectTypes.Provider2 accessoryHandlerProvider) {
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
     * Untyped Supplier entry point; callers receive the CardPaymentWorkflow as Object.
     */
    @Override
    public Object get() {
        return create();
    }
}
