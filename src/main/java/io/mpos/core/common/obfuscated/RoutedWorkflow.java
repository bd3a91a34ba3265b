/*
 * Base for routers that pick a Workflow in their constructor with the static helpers here and then
 * forward the Workflow methods to it unchanged. The helpers read the card source from the
 * transaction and the behaviors from the configuration's processing options container. This class
 * adds no state beyond the chosen workflow and no checks of its own. As a result, listener
 * callbacks, abort handling and action handling are exactly those of the chosen workflow.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.transactions.TransactionAction;
import io.mpos.transactions.actionresponse.TransactionActionResponse;
import io.mpos.transactions.actionsupport.TransactionActionSupport;

import java.util.EnumSet;

/**
 * A workflow that stands for the payment workflow chosen for the transaction's card, payment
 * workflow type and configuration. Every call goes to the chosen workflow.
 */
abstract class RoutedWorkflow implements Workflow {
    /**
     * Set once in the constructor and never replaced, so the routing decision holds for the
     * lifetime of this object.
     */
    private final Workflow workflow;

    RoutedWorkflow(Workflow workflow) {
        this.workflow = workflow;
    }

    static PaymentDetailsSource sourceOf(DefaultTransaction transaction) {
        PaymentDetails paymentDetails = transaction.getPaymentDetails();
        // Both null cases collapse to UNKNOWN, so callers can compare or switch on the result
        // without a null check.
        return paymentDetails != null && paymentDetails.getSource() != null ? paymentDetails.getSource() : PaymentDetailsSource.UNKNOWN;
    }

    static boolean isMagstripe(PaymentDetailsSource source) {
        // A fallback swipe is treated exactly like a plain swipe for routing.
        return source == PaymentDetailsSource.MAGNETIC_STRIPE || source == PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK;
    }

    static boolean hasBehavior(Configuration configuration, ProcessingOptions.Behavior behavior) {
        // Looks only in the accessory behaviors set of the processing options container.
        return configuration.getProcessingOptionsContainer().getAccessoryBehaviors().contains(behavior);
    }

    /** US magstripe cards need a credit/debit selection, by the merchant or by the shopper. */
    static boolean requiresUsMagstripeWorkflow(Configuration configuration) {
        // Either of the two selection behaviors is enough; setting both gives the same answer.
        return hasBehavior(configuration, ProcessingOptions.Behavior.US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_MERCHANT)
                || hasBehavior(configuration, ProcessingOptions.Behavior.US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_SHOPPER);
    }

    /** The card interface the detected card was read on; every interface while none is known. */
    static EnumSet<AbstractCardProcessingModule.ActiveInterface> interfacesFor(PaymentDetailsSource source) {
        // A switch on a null enum throws NullPointerException, so pass the result of sourceOf,
        // which is never null.
        switch (source) {
            case ICC:
                return EnumSet.of(AbstractCardProcessingModule.ActiveInterface.ICC);
            case NFC_ICC:
            case NFC_MAGSTRIPE:
                return EnumSet.of(AbstractCardProcessingModule.ActiveInterface.NFC);
            case MAGNETIC_STRIPE:
            case MAGNETIC_STRIPE_FALLBACK:
                return EnumSet.of(AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE);
            default:
                // Covers UNKNOWN and any source not listed above, so the card can still be read on
                // every interface.
                return EnumSet.allOf(AbstractCardProcessingModule.ActiveInterface.class);
        }
    }

    Workflow getWorkflow() {
        return workflow;
    }

    @Override
    public void start(ExtendedTransactionListener listener) {
        workflow.start(listener);
    }

    @Override
    public void abort(AbortCallback callback) {
        workflow.abort(callback);
    }

    @Override
    public void abortAsResultOfAccessoryDisconnect() {
        workflow.abortAsResultOfAccessoryDisconnect();
    }

    @Override
    public boolean canBeAborted() {
        // Reflects the chosen workflow's abortability at the moment of the call, not at
        // construction.
        return workflow.canBeAborted();
    }

    @Override
    public void continueWithAction(TransactionAction action, TransactionActionResponse transactionActionResponse) {
        workflow.continueWithAction(action, transactionActionResponse);
    }

    @Override
    public void requestAction(TransactionAction actionType, TransactionActionSupport transactionActionSupport) {
        workflow.requestAction(actionType, transactionActionSupport);
    }
}
