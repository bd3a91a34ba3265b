package io.mpos.core.common.obfuscated;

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
 * A payment workflow that picks the concrete workflow for the card the transaction holds, from
 * its payment details source, when it is built, and then hands every call on to it.
 */
abstract class WorkflowRouter implements Workflow {
    protected final Configuration configuration;
    protected final DefaultTransaction transaction;
    private Workflow workflow;

    WorkflowRouter(Configuration configuration, DefaultTransaction transaction) {
        this.configuration = configuration;
        this.transaction = transaction;
    }

    protected abstract Workflow select(PaymentDetailsSource source);

    private Workflow workflow() {
        if (workflow == null) {
            workflow = select(transaction.getPaymentDetails().getSource());
        }
        return workflow;
    }

    protected final boolean hasBehavior(ProcessingOptions.Behavior behavior) {
        return configuration.getProcessingOptionsContainer().getAccessoryBehaviors().contains(behavior);
    }

    protected static boolean isMagstripe(PaymentDetailsSource source) {
        return source == PaymentDetailsSource.MAGNETIC_STRIPE || source == PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK;
    }

    /**
     * US magstripe cards go through credit/debit selection, so either selection behavior marks them.
     */
    protected final boolean isUsMagstripe() {
        return hasBehavior(ProcessingOptions.Behavior.US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_MERCHANT)
                || hasBehavior(ProcessingOptions.Behavior.US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_SHOPPER);
    }

    /**
     * The card interface the source was read over; an unknown source leaves contact and
     * contactless open.
     */
    protected static EnumSet<AbstractCardProcessingModule.ActiveInterface> interfacesFor(PaymentDetailsSource source) {
        switch (source) {
            case ICC:
                return EnumSet.of(AbstractCardProcessingModule.ActiveInterface.ICC);
            case NFC_ICC:
            case NFC_MAGSTRIPE:
                return EnumSet.of(AbstractCardProcessingModule.ActiveInterface.NFC);
            default:
                return EnumSet.of(AbstractCardProcessingModule.ActiveInterface.ICC, AbstractCardProcessingModule.ActiveInterface.NFC);
        }
    }

    @Override
    public void start(ExtendedTransactionListener listener) {
        workflow().start(listener);
    }

    @Override
    public void abort(AbortCallback callback) {
        workflow().abort(callback);
    }

    @Override
    public void abortAsResultOfAccessoryDisconnect() {
        workflow().abortAsResultOfAccessoryDisconnect();
    }

    @Override
    public boolean canBeAborted() {
        return workflow().canBeAborted();
    }

    @Override
    public void continueWithAction(TransactionAction action, TransactionActionResponse response) {
        workflow().continueWithAction(action, response);
    }

    @Override
    public void requestAction(TransactionAction action, TransactionActionSupport support) {
        workflow().requestAction(action, support);
    }
}
