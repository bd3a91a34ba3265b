package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentChargeRefundWorkflowFactory;

/**
 * The workflow for refunds: a magstripe card runs the US or the plain magstripe refund, a chip
 * card the quick-chip ICC refund when the US EMV refund behavior is set, and every other card the
 * card-processing workflow over its interface. The full-EMV refund factory is kept for the
 * FULL_EMV_REFUND_WORKFLOW behavior; it needs an IccReceiptApplier, which no class of this build
 * provides yet, so such refunds take the card-processing workflow too.
 */
final class RefundWorkflowRouter extends WorkflowRouter {
    private final javax.inject.Provider quickChipIccRefundWorkflowProvider;
    private final PaymentDetailsFactory fullEmvRefundWorkflowFactory;
    private final javax.inject.Provider usMagstripeRefundWorkflowProvider;
    private final PaymentDetailsWrapperFactory magstripeRefundWorkflowFactory;
    private final PaymentChargeRefundWorkflowFactory cardProcessingWorkflowFactory;

    RefundWorkflowRouter(DefaultTransaction transaction, Configuration configuration, javax.inject.Provider quickChipIccRefundWorkflowProvider,
                         PaymentDetailsFactory fullEmvRefundWorkflowFactory, javax.inject.Provider usMagstripeRefundWorkflowProvider,
                         PaymentDetailsWrapperFactory magstripeRefundWorkflowFactory, PaymentChargeRefundWorkflowFactory cardProcessingWorkflowFactory) {
        super(configuration, transaction);
        this.quickChipIccRefundWorkflowProvider = quickChipIccRefundWorkflowProvider;
        this.fullEmvRefundWorkflowFactory = fullEmvRefundWorkflowFactory;
        this.usMagstripeRefundWorkflowProvider = usMagstripeRefundWorkflowProvider;
        this.magstripeRefundWorkflowFactory = magstripeRefundWorkflowFactory;
        this.cardProcessingWorkflowFactory = cardProcessingWorkflowFactory;
    }

    @Override
    protected Workflow select(PaymentDetailsSource source) {
        if (isMagstripe(source)) {
            if (isUsMagstripe()) {
                return (Workflow) usMagstripeRefundWorkflowProvider.get();
            }
            return magstripeRefundWorkflowFactory.wrapDetails(PaymentDetailsMagstripeWrapper::new);
        }
        if (source == PaymentDetailsSource.ICC && configuration.getProcessingOptionsContainer().isUsEmvRefundEnabled()) {
            return (Workflow) quickChipIccRefundWorkflowProvider.get();
        }
        return cardProcessingWorkflowFactory.create(interfacesFor(source), hasBehavior(ProcessingOptions.Behavior.QUICK_CHIP));
    }
}
