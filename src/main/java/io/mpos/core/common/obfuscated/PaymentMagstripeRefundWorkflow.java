/*
 * Runs a magstripe refund as a chain of asynchronous steps, each started from the callback of the
 * one before. It shows the execution prompt, checks that the card's scheme is known, and runs the
 * magstripe read fragment. It then passes through DCC handling and the processor fragment, and
 * finally shows the completion prompt before reporting approval. An unknown scheme, or a fallback
 * reported by the read fragment, goes to returnFallback. Display errors, an invalid server state
 * and processor failures go to errorTransaction, and a processor cancellation voids the
 * transaction. Each fragment is stored in workflowFragment, replacing the one before.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetails;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;

import java.util.Locale;

public class PaymentMagstripeRefundWorkflow extends PaymentWorkflow {
    /**
     * Displayer used for the execution and completion prompts. It is separate from the displayer
     * handed to the superclass.
     */
    private final PaymentTextDisplayer accessoryRefundHandler;
    /**
     * Taken from the transaction when the workflow is built and never reassigned here. A later
     * change to the transaction's accessory is not seen.
     */
    private PaymentAccessory accessory;
    private final PaymentSchemeResolver schemeResolver;
    private final MagstripeWrapperProvider wrapperProvider;

    public PaymentMagstripeRefundWorkflow(TransactionProcessor transactionProcessor, Configuration configuration, Locale locale, DefaultTransaction transaction, TransactionWorkflowFactory transactionWorkflowFactory, PaymentTextDisplayer accessoryHandler, PaymentSchemeResolver schemeResolver, MagstripeWrapperProvider wrapper, Profiler stateTracker, PaymentTextDisplayer accessoryRefundHandler, PaymentTextDisplayerHelper textDisplayerHelper) {
        super(transactionProcessor, configuration, locale, transaction, transactionWorkflowFactory, stateTracker, accessoryHandler, textDisplayerHelper);
        this.accessoryRefundHandler = accessoryRefundHandler;
        this.schemeResolver = schemeResolver;
        this.wrapperProvider = wrapper;
        this.accessory = transaction.getAccessory();
    }

    private void startAccessoryRefund() {
        this.transaction.propagateStateChange(TransactionState.AWAITING_EXECUTION);
        // checkCardSupport runs only after the prompt succeeds. A display error goes to
        // errorTransaction, and the flow stops there.
        this.accessoryRefundHandler.displayExecution(this.accessory, this.transaction.getType(), this::checkCardSupport, this.transaction.getAmount(), this.transaction.getCurrency(), this::errorTransaction);
    }

    private void checkCardSupport() {
        // Only UNKNOWN counts as unsupported. Any other scheme value lets the refund continue to
        // the read fragment.
        if (this.schemeResolver.resolveScheme(getConfiguration().getProcessingOptionsContainer(), this.transaction) == PaymentDetailsScheme.UNKNOWN) {
            Log.i("PaymentMagstripeRefundWorkflow", "card is not supported, reverting back.");
            returnFallback(FallbackReason.CARD_NOT_SUPPORTED);
        } else {
            showRefundFragment();
        }
    }

    private void showRefundFragment() {
        // The listener's clear callback is the path into DCC handling. setState passes the
        // reported fallback reason on to returnFallback.
        this.workflowFragment = this.fragmentFactory.createMagstripeFlowWithProvider(this.transaction, getConfiguration().getProcessingOptionsContainer(), this.wrapperProvider, new WorkflowListener() {
            @Override
            public void clear() {
                PaymentMagstripeRefundWorkflow.proceedToDcc(PaymentMagstripeRefundWorkflow.this);
            }

            @Override
            public void setState(FallbackReason reason) {
                PaymentMagstripeRefundWorkflow.this.returnFallback(reason);
            }
        });
        this.workflowFragment.start();
    }

    private void proceedWithoutDcc() {
        // Calls handleDcc with false and a reference to showPaymentFragment.
        handleDcc(false, this::showPaymentFragment);
    }

    private void showPaymentFragment() {
        updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);
        this.workflowFragment = this.fragmentFactory.createProcessorWorkflow(this.transaction, this, this.transactionProcessor, new DefaultPaymentListener() {
            @Override
            public void onStarted() {
                // Post-payment starts as soon as the processor fragment reports it has started,
                // and no other callback here leads to approval. onFinished is treated as an
                // invalid server state.
                PaymentMagstripeRefundWorkflow.proceedToPostPayment(PaymentMagstripeRefundWorkflow.this);
            }

            @Override
            public void onFinished() {
                PaymentMagstripeRefundWorkflow.this.errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_RESPONSE, new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "Server response indicated an invalid state"));
            }

            @Override
            public void onFailed(MposError mposError) {
                PaymentMagstripeRefundWorkflow.this.errorTransaction(mposError);
            }

            @Override
            public void onUnhandledFailure(MposError mposError) {
                PaymentMagstripeRefundWorkflow.this.errorTransaction(mposError);
            }

            @Override
            public void onTransactionUpdated(DefaultTransaction transaction, DefaultTransaction transaction2) {
            }

            @Override
            public void onCancelled() {
                // A cancellation voids the transaction with a card-or-terminal decline code
                // instead of reporting an error.
                PaymentMagstripeRefundWorkflow.this.voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
            }
        });
        this.workflowFragment.start();
    }

    private void startPostPayment() {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
        this.transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
        // When overrideDefaultPromptsToCharge returns true, the completion prompt uses CHARGE
        // instead of the transaction's own type. returnApproved is passed as the step after the
        // prompt.
        this.accessoryRefundHandler.displayCompletion(this.accessory, this.transaction, overrideDefaultPromptsToCharge() ? TransactionType.CHARGE : this.transaction.getType(), this::returnApproved);
    }

    /**
     * Package-level static bridges that let the anonymous listeners above reach the private step
     * methods.
     */
    static void proceedToDcc(PaymentMagstripeRefundWorkflow workflow) {
        workflow.proceedWithoutDcc();
    }

    static void proceedToPostPayment(PaymentMagstripeRefundWorkflow workflow) {
        workflow.startPostPayment();
    }

    @Override
    protected void internalStart() {
        // Cancels the accessory's pending idle-screen timeout before any prompt is shown. The next
        // statement then marks customer verification as NONE. That statement casts the payment
        // details to DefaultPaymentDetails, so other implementations fail there.
        this.accessory.getDisplayModule().cancelDisplayIdleScreenAfterTimeout();
        ((DefaultPaymentDetails) this.transaction.getPaymentDetails()).setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
        startAccessoryRefund();
    }

    /**
     * Turns payment details into the magstripe view given to the read fragment. The same provider
     * instance is used for the whole life of the workflow.
     */
    public interface MagstripeWrapperProvider {
        PaymentDetailsMagstripeWrapper provide(PaymentDetails paymentDetails);
    }
}
