package io.mpos.core.common.obfuscated;

/**
 * Supplier of the workflow for gift-card transactions (gift-card charges, cash-outs, balance
 * inquiries and activations; see WorkflowModule). It keeps the nine providers such a workflow is
 * built from. No gift-card workflow is part of this build, so get() throws and such a
 * transaction cannot start.
 */
public final class GiftCardWorkflowFactory implements dagger.internal.Factory {
    private final javax.inject.Provider processorProvider;
    private final javax.inject.Provider configurationProvider;
    private final javax.inject.Provider localeProvider;
    private final javax.inject.Provider transactionProvider;
    private final javax.inject.Provider workflowFactoryProvider;
    private final javax.inject.Provider profilerProvider;
    private final javax.inject.Provider textDisplayerProvider;
    private final javax.inject.Provider textDisplayerHelperProvider;
    private final javax.inject.Provider delayConfigProvider;

    public static GiftCardWorkflowFactory create(javax.inject.Provider processorProvider, javax.inject.Provider configurationProvider, javax.inject.Provider localeProvider, javax.inject.Provider transactionProvider, javax.inject.Provider workflowFactoryProvider, javax.inject.Provider profilerProvider, javax.inject.Provider textDisplayerProvider, javax.inject.Provider textDisplayerHelperProvider, javax.inject.Provider delayConfigProvider) {
        return new GiftCardWorkflowFactory(processorProvider, configurationProvider, localeProvider, transactionProvider, workflowFactoryProvider, profilerProvider, textDisplayerProvider, textDisplayerHelperProvider, delayConfigProvider);
    }

    public GiftCardWorkflowFactory(javax.inject.Provider processorProvider, javax.inject.Provider configurationProvider, javax.inject.Provider localeProvider, javax.inject.Provider transactionProvider, javax.inject.Provider workflowFactoryProvider, javax.inject.Provider profilerProvider, javax.inject.Provider textDisplayerProvider, javax.inject.Provider textDisplayerHelperProvider, javax.inject.Provider delayConfigProvider) {
        this.processorProvider = processorProvider;
        this.configurationProvider = configurationProvider;
        this.localeProvider = localeProvider;
        this.transactionProvider = transactionProvider;
        this.workflowFactoryProvider = workflowFactoryProvider;
        this.profilerProvider = profilerProvider;
        this.textDisplayerProvider = textDisplayerProvider;
        this.textDisplayerHelperProvider = textDisplayerHelperProvider;
        this.delayConfigProvider = delayConfigProvider;
    }

    @Override
    public Object get() {
        throw new UnsupportedOperationException("No gift card workflow in this build");
    }
}
