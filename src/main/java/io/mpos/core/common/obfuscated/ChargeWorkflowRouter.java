package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentChargeRefundWorkflowFactory;
import io.mpos.transactions.TransactionMode;

/**
 * The workflow for charges (and verifications and preauthorizations): manual entry runs the MOTO
 * workflow, an offline transaction the offline ICC workflow, a magstripe card the US or the plain
 * magstripe workflow, and every other card the card-processing workflow over its interface.
 */
final class ChargeWorkflowRouter extends WorkflowRouter {
    private final javax.inject.Provider offlineIccWorkflowProvider;
    private final PaymentChargeRefundWorkflowFactory cardProcessingWorkflowFactory;
    private final javax.inject.Provider usMagstripeWorkflowProvider;
    private final javax.inject.Provider magstripeWorkflowProvider;
    private final javax.inject.Provider motoWorkflowProvider;

    ChargeWorkflowRouter(Configuration configuration, DefaultTransaction transaction, javax.inject.Provider offlineIccWorkflowProvider,
                         PaymentChargeRefundWorkflowFactory cardProcessingWorkflowFactory, javax.inject.Provider usMagstripeWorkflowProvider,
                         javax.inject.Provider magstripeWorkflowProvider, javax.inject.Provider motoWorkflowProvider) {
        super(configuration, transaction);
        this.offlineIccWorkflowProvider = offlineIccWorkflowProvider;
        this.cardProcessingWorkflowFactory = cardProcessingWorkflowFactory;
        this.usMagstripeWorkflowProvider = usMagstripeWorkflowProvider;
        this.magstripeWorkflowProvider = magstripeWorkflowProvider;
        this.motoWorkflowProvider = motoWorkflowProvider;
    }

    @Override
    protected Workflow select(PaymentDetailsSource source) {
        if (source == PaymentDetailsSource.MANUAL) {
            return (Workflow) motoWorkflowProvider.get();
        }
        if (transaction.getMode() == TransactionMode.OFFLINE) {
            return (Workflow) offlineIccWorkflowProvider.get();
        }
        if (isMagstripe(source)) {
            return (Workflow) (isUsMagstripe() ? usMagstripeWorkflowProvider : magstripeWorkflowProvider).get();
        }
        return cardProcessingWorkflowFactory.create(interfacesFor(source), hasBehavior(ProcessingOptions.Behavior.QUICK_CHIP));
    }
}
