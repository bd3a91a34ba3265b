package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.provider.configuration.OfflineConfiguration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentChargeRefundWorkflowFactory;
import io.mpos.transactions.TransactionWorkflowType;

import javax.inject.Provider;

/**
 * The workflow of a charge (and of the types that run as one): MOTO for mail/telephone orders, the
 * offline ICC workflow under the offline configuration, the US or the plain magstripe workflow for
 * swiped cards, and the charge/refund workflow for chip and contactless cards. Only the chosen
 * provider is asked for a workflow.
 */
public class ChargeWorkflowRouter extends RoutedWorkflow {

    public ChargeWorkflowRouter(Configuration configuration, DefaultTransaction transaction, Provider offlineIccChargeWorkflow,
                                PaymentChargeRefundWorkflowFactory chargeRefundWorkflowFactory, Provider usMagstripeChargeWorkflow,
                                Provider magstripeChargeWorkflow, Provider motoWorkflow) {
        super(choose(configuration, transaction, offlineIccChargeWorkflow, chargeRefundWorkflowFactory, usMagstripeChargeWorkflow,
                magstripeChargeWorkflow, motoWorkflow));
    }

    private static Workflow choose(Configuration configuration, DefaultTransaction transaction, Provider offlineIccChargeWorkflow,
                                   PaymentChargeRefundWorkflowFactory chargeRefundWorkflowFactory, Provider usMagstripeChargeWorkflow,
                                   Provider magstripeChargeWorkflow, Provider motoWorkflow) {
        if (transaction.getWorkflow() == TransactionWorkflowType.MOTO) {
            return (Workflow) motoWorkflow.get();
        }
        if (configuration instanceof OfflineConfiguration) {
            return (Workflow) offlineIccChargeWorkflow.get();
        }
        PaymentDetailsSource source = sourceOf(transaction);
        if (isMagstripe(source)) {
            return (Workflow) (requiresUsMagstripeWorkflow(configuration) ? usMagstripeChargeWorkflow.get() : magstripeChargeWorkflow.get());
        }
        return chargeRefundWorkflowFactory.create(interfacesFor(source), hasBehavior(configuration, ProcessingOptions.Behavior.QUICK_CHIP));
    }
}
