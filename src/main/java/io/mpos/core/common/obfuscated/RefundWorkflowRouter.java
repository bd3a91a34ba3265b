/*
 * Picks one refund workflow while the object is being built and hands it to RoutedWorkflow, which
 * keeps it for the whole refund. The choice is based on two inputs: the card source read from the
 * transaction's payment details, and the accessory behaviors in the configuration's processing
 * options. Swiped cards are checked first, then chip cards. Every other source, including an
 * unknown one, falls through to the charge/refund factory.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentChargeRefundWorkflowFactory;

import javax.inject.Provider;

/**
 * The workflow of a refund: for swiped cards the US or the plain magstripe refund, for chip cards
 * the quick chip refund or the full EMV refund when the accessory behaviors ask for them, and the
 * charge/refund workflow otherwise. Only the chosen provider or factory is asked for a workflow.
 */
public class RefundWorkflowRouter extends RoutedWorkflow {

    public RefundWorkflowRouter(DefaultTransaction transaction, Configuration configuration, Provider quickChipIccRefundWorkflow,
                                PaymentDetailsFactory fullEmvRefundWorkflowFactory, Provider usMagstripeRefundWorkflow,
                                PaymentDetailsWrapperFactory magstripeRefundWorkflowFactory,
                                PaymentChargeRefundWorkflowFactory chargeRefundWorkflowFactory) {
        // choose is static and takes everything as parameters because Java allows no statement
        // before the super call, so the choice cannot use instance state.
        super(choose(transaction, configuration, quickChipIccRefundWorkflow, fullEmvRefundWorkflowFactory, usMagstripeRefundWorkflow,
                magstripeRefundWorkflowFactory, chargeRefundWorkflowFactory));
    }

    private static Workflow choose(DefaultTransaction transaction, Configuration configuration, Provider quickChipIccRefundWorkflow,
                                   PaymentDetailsFactory fullEmvRefundWorkflowFactory, Provider usMagstripeRefundWorkflow,
                                   PaymentDetailsWrapperFactory magstripeRefundWorkflowFactory,
                                   PaymentChargeRefundWorkflowFactory chargeRefundWorkflowFactory) {
        // A transaction without payment details, or whose details carry no source, yields UNKNOWN;
        // that is neither magstripe nor ICC, so it ends in the charge/refund workflow.
        PaymentDetailsSource source = sourceOf(transaction);
        // Read once because it serves two purposes: it selects the quick chip refund for ICC cards
        // and is passed on to the charge/refund factory in the fallback case.
        boolean quickChip = hasBehavior(configuration, ProcessingOptions.Behavior.QUICK_CHIP);
        if (isMagstripe(source)) {
            // Either credit/debit selection behavior sends plain and fallback swipes to the US
            // workflow; the provider's result is cast, so it must yield a Workflow.
            if (requiresUsMagstripeWorkflow(configuration)) {
                return (Workflow) usMagstripeRefundWorkflow.get();
            }
            return magstripeRefundWorkflowFactory.wrapDetails(PaymentDetailsMagstripeWrapper::new);
        }
        if (source == PaymentDetailsSource.ICC) {
            // When both QUICK_CHIP and FULL_EMV_REFUND_WORKFLOW are set, the quick chip refund
            // wins because it is tested first.
            if (quickChip) {
                return (Workflow) quickChipIccRefundWorkflow.get();
            }
            if (hasBehavior(configuration, ProcessingOptions.Behavior.FULL_EMV_REFUND_WORKFLOW)) {
                return fullEmvRefundWorkflowFactory.create(PaymentIccHelper::applyIccReceiptDetails);
            }
        }
        // Reached for NFC, UNKNOWN and ICC without either behavior; for example NFC_ICC passes the
        // set {NFC}, while UNKNOWN passes every interface.
        return chargeRefundWorkflowFactory.create(interfacesFor(source), quickChip);
    }
}
