/*
 * Builds DefaultTransactionWorkflow instances for dependency injection, keeping one provider per
 * constructor argument. On each get it resolves every provider except the payment workflow
 * provider, which is handed over as it is, so the workflow itself asks it for payment workflows
 * later. create takes the same seven providers in the same order as the constructor, while
 * newInstance builds directly from already-resolved values.
 */
package io.mpos.shared.workflows;

import javax.inject.Provider;

import io.mpos.core.common.obfuscated.TransactionWorkflowFactory;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;

import java.util.Locale;

import dagger.internal.Factory;

public final class DefaultTransactionWorkflow_Factory implements Factory {
    private final Provider transactionProcessorProvider;

    private final Provider configurationProvider;

    private final Provider localeProvider;

    /**
     * Its value becomes the TransactionWorkflowFactory argument.
     */
    private final Provider fragmentFactoryProvider;

    private final Provider abstractImageHelperProvider;

    /**
     * Passed to the workflow unresolved; get never calls get on it here.
     */
    private final Provider workflowProvider;

    private final Provider profilerProvider;

    public DefaultTransactionWorkflow_Factory(final Provider transactionProcessorProvider,
                                              final Provider configurationProvider,
                                              final Provider localeProvider,
                                              final Provider fragmentFactoryProvider,
                                              final Provider abstractImageHelperProvider,
                                              final Provider workflowProvider,
                                              final Provider profilerProvider) {
        this.transactionProcessorProvider = transactionProcessorProvider;
        this.configurationProvider = configurationProvider;
        this.localeProvider = localeProvider;
        this.fragmentFactoryProvider = fragmentFactoryProvider;
        this.abstractImageHelperProvider = abstractImageHelperProvider;
        this.workflowProvider = workflowProvider;
        this.profilerProvider = profilerProvider;
    }

    /**
     * All parameters share the raw Provider type, so their order must match the constructor
     * exactly. A swap still compiles.
     */
    public static DefaultTransactionWorkflow_Factory create(
            final Provider transactionProcessorProvider,
            final Provider configurationProvider,
            final Provider localeProvider,
            final Provider transactionWorkflowFactoryProvider,
            final Provider abstractImageHelperProvider,
            final Provider workflowProvider,
            final Provider profilerProvider) {
        return new DefaultTransactionWorkflow_Factory(transactionProcessorProvider, configurationProvider, localeProvider, transactionWorkflowFactoryProvider, abstractImageHelperProvider, workflowProvider, profilerProvider);
    }

    /**
     * Builds from resolved values and bypasses the stored providers entirely.
     */
    public static DefaultTransactionWorkflow newInstance(
            final TransactionProcessor transactionProcessor,
            final Configuration configuration,
            final Locale locale,
            final TransactionWorkflowFactory transactionWorkflowFactory,
            final AbstractImageHelper imageHelper,
            final Provider transactionPaymentWorkflowProvider,
            final Profiler profiler) {
        return new DefaultTransactionWorkflow(transactionProcessor, configuration, locale, transactionWorkflowFactory, imageHelper, transactionPaymentWorkflowProvider, profiler);
    }

    @Override
    public DefaultTransactionWorkflow get() {
        // Resolves six providers on every call, so each instance receives whatever those providers
        // return at that moment. The casts throw ClassCastException if a provider supplies the
        // wrong type.
        return newInstance((TransactionProcessor) transactionProcessorProvider.get(), (Configuration) configurationProvider.get(), (Locale) localeProvider.get(), (TransactionWorkflowFactory) fragmentFactoryProvider.get(), (AbstractImageHelper) abstractImageHelperProvider.get(), workflowProvider, (Profiler) profilerProvider.get());
    }
}
