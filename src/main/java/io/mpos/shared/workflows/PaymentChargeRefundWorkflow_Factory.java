/*
 * Builds PaymentChargeRefundWorkflow instances by mixing nine injected collaborators with two
 * values given per call. The providers cover the processor, configuration, locale, transaction,
 * workflow factory, image helper, profiler and the two text displayer helpers. get resolves each
 * of them and places the caller's interface set and reservation flag fifth and sixth in the
 * constructor's argument list, between the transaction and the workflow factory. Each get builds a
 * new workflow.
 */
package io.mpos.shared.workflows;

import javax.inject.Provider;

import io.mpos.core.common.obfuscated.PaymentTextDisplayerCommon;
import io.mpos.core.common.obfuscated.PaymentTextDisplayerHelperCommon;
import io.mpos.core.common.obfuscated.TransactionWorkflowFactory;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;

import java.util.EnumSet;
import java.util.Locale;

public final class PaymentChargeRefundWorkflow_Factory {
    private final Provider transactionProcessorProvider;

    private final Provider configurationProvider;

    private final Provider localeProvider;

    /**
     * Resolved on every get, so each workflow is bound to whatever transaction this provider
     * returns at that moment.
     */
    private final Provider transactionProvider;

    /**
     * Its value becomes the TransactionWorkflowFactory argument.
     */
    private final Provider fragmentFactoryProvider;

    private final Provider abstractImageHelperProvider;

    private final Provider profilerProvider;

    /**
     * Its value is passed as the PaymentTextDisplayerCommon argument.
     */
    private final Provider paymentTextDisplayerCommonProvider;

    /**
     * Its value becomes the last constructor argument.
     */
    private final Provider paymentTextDisplayerHelperCommonProvider;

    /**
     * Stores the nine providers in the same order that create passes them.
     */
    public PaymentChargeRefundWorkflow_Factory(final Provider transactionProcessorProvider,
                                               final Provider configurationProvider,
                                               final Provider localeProvider,
                                               final Provider transactionProvider,
                                               final Provider fragmentFactoryProvider,
                                               final Provider abstractImageHelperProvider,
                                               final Provider profilerProvider,
                                               final Provider paymentTextDisplayerCommonProvider,
                                               final Provider paymentTextDisplayerHelperCommonProvider) {
        this.transactionProcessorProvider = transactionProcessorProvider;
        this.configurationProvider = configurationProvider;
        this.localeProvider = localeProvider;
        this.transactionProvider = transactionProvider;
        this.fragmentFactoryProvider = fragmentFactoryProvider;
        this.abstractImageHelperProvider = abstractImageHelperProvider;
        this.profilerProvider = profilerProvider;
        this.paymentTextDisplayerCommonProvider = paymentTextDisplayerCommonProvider;
        this.paymentTextDisplayerHelperCommonProvider = paymentTextDisplayerHelperCommonProvider;
    }

    /**
     * transactionWorkflowFactoryProvider is stored as fragmentFactoryProvider. All providers are
     * raw Provider, so only argument order keeps the wiring correct.
     */
    public static PaymentChargeRefundWorkflow_Factory create(
            final Provider transactionProcessorProvider,
            final Provider configurationProvider,
            final Provider localeProvider,
            final Provider transactionProvider,
            final Provider transactionWorkflowFactoryProvider,
            final Provider abstractImageHelperProvider,
            final Provider profilerProvider,
            final Provider paymentTextDisplayerCommonProvider,
            final Provider paymentTextDisplayerHelperCommonProvider) {
        return new PaymentChargeRefundWorkflow_Factory(transactionProcessorProvider, configurationProvider, localeProvider, transactionProvider, transactionWorkflowFactoryProvider, abstractImageHelperProvider, profilerProvider, paymentTextDisplayerCommonProvider, paymentTextDisplayerHelperCommonProvider);
    }

    /**
     * The PaymentTextDisplayerCommon value arrives as offlineIccWorkflowPolicy and is passed on
     * unchanged as the tenth argument.
     */
    public static PaymentChargeRefundWorkflow newInstance(
            final TransactionProcessor transactionProcessor,
            final Configuration configuration,
            final Locale locale,
            final DefaultTransaction transaction,
            final EnumSet<AbstractCardProcessingModule.ActiveInterface> physicalDeviceSupportedInterfaces,
            final boolean shouldReserveCard,
            final TransactionWorkflowFactory transactionWorkflowFactory,
            final AbstractImageHelper imageHelper,
            final Profiler profiler,
            final PaymentTextDisplayerCommon offlineIccWorkflowPolicy,
            final PaymentTextDisplayerHelperCommon paymentTextDisplayerHelperCommon) {
        return new PaymentChargeRefundWorkflow(transactionProcessor, configuration, locale, transaction, physicalDeviceSupportedInterfaces, shouldReserveCard, transactionWorkflowFactory, imageHelper, profiler, offlineIccWorkflowPolicy, paymentTextDisplayerHelperCommon);
    }

    /**
     * Resolves all nine providers on each call and hands the caller's interface set to the
     * workflow as given, so an empty set passes through. A provider returning the wrong type
     * throws ClassCastException at its cast.
     */
    public PaymentChargeRefundWorkflow get(final EnumSet<AbstractCardProcessingModule.ActiveInterface> physicalDeviceSupportedInterfaces,
                                           final boolean shouldReserveCard) {
        return newInstance((TransactionProcessor) transactionProcessorProvider.get(), (Configuration) configurationProvider.get(), (Locale) localeProvider.get(), (DefaultTransaction) transactionProvider.get(), physicalDeviceSupportedInterfaces, shouldReserveCard, (TransactionWorkflowFactory) fragmentFactoryProvider.get(), (AbstractImageHelper) abstractImageHelperProvider.get(), (Profiler) profilerProvider.get(), (PaymentTextDisplayerCommon) paymentTextDisplayerCommonProvider.get(), (PaymentTextDisplayerHelperCommon) paymentTextDisplayerHelperCommonProvider.get());
    }
}
