/*
 * The steps are chained through callbacks, each started by the one before. The execution display
 * calls the scheme check, the magstripe fragment's clear calls DCC handling, DCC calls the online
 * payment, and the processor's result picks completion or post payment. workflowFragment holds the
 * fragment of the current step and is replaced as each one starts. Failure paths end through the
 * base class's errorTransaction, voidTransaction, abortTransaction, returnFallback or
 * returnFailure.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.util.Locale;

/**
 * Magstripe charge flow outside the US credit/debit selection: execution prompt, scheme check,
 * service code check, signature as the verification method, DCC, online payment. An approval is
 * completed on the accessory at once; a pending transaction goes through signature or
 * identification and is finalized.
 */
public class PaymentMagstripeChargeWorkflow extends PaymentWorkflow {
    private static final String TAG = "PaymentMagstripeChargeWorkflow";
    private final PaymentSchemeResolver schemeResolver;
    /**
     * Kept here as well as passed to the base class, since this class calls displayExecution and
     * displayCompletion on it directly.
     */
    private final PaymentTextDisplayer accessoryHandler;

    public PaymentMagstripeChargeWorkflow(TransactionProcessor transactionProcessor,
                                          Configuration configuration,
                                          Locale locale,
                                          DefaultTransaction transaction,
                                          TransactionWorkflowFactory fragmentFactory,
                                          AbstractImageHelper abstractImageHelper,
                                          PaymentSchemeResolver schemeResolver,
                                          Profiler profiler,
                                          PaymentTextDisplayer accessoryHandler) {
        // Each workflow gets its own PaymentTextDisplayerHelperCommon as the displayer helper
        // rather than one supplied by the caller.
        super(transactionProcessor, configuration, locale, transaction, fragmentFactory, abstractImageHelper, profiler,
                accessoryHandler, new PaymentTextDisplayerHelperCommon());
        this.schemeResolver = schemeResolver;
        this.accessoryHandler = accessoryHandler;
    }

    @Override
    protected void internalStart() {
        AbstractPaymentAccessory accessory = transaction.getAccessory();
        accessory.getDisplayModule().cancelDisplayIdleScreenAfterTimeout();
        ((DefaultPaymentDetails) transaction.getPaymentDetails()).setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
        // The verification method is reset to NONE just above and becomes SIGNATURE only once the
        // magstripe checks pass, so a transaction that falls back or fails earlier never carries a
        // signature verification.
        transaction.propagateStateChange(TransactionState.AWAITING_EXECUTION);
        // The execution display continues with the scheme check on success and reports its error
        // through errorTransaction otherwise; amount and currency are shown as they stand on the
        // transaction.
        accessoryHandler.displayExecution(accessory, transaction.getType(), this::validateCardSupport,
                transaction.getAmount(), transaction.getCurrency(), this::errorTransaction);
    }

    /**
     * A scheme that is not accepted for a charge hands control back through a fallback.
     */
    private void validateCardSupport() {
        ProcessingOptionsContainer processingOptionsContainer = getConfiguration().getProcessingOptionsContainer();
        PaymentDetailsScheme scheme = schemeResolver.resolveScheme(processingOptionsContainer, transaction);
        // Only these two schemes are refused here. For example, a card resolved as VALUE_LINK
        // falls back as not supported, while any other resolved scheme goes on to the service code
        // check.
        if (scheme == PaymentDetailsScheme.UNKNOWN || scheme == PaymentDetailsScheme.VALUE_LINK) {
            Log.i(TAG, "card is not supported, rolling back.");
            returnFallback(FallbackReason.CARD_NOT_SUPPORTED);
        } else {
            startServiceCodeCheck();
        }
    }

    private void startServiceCodeCheck() {
        // The magstripe fragment reports back through two callbacks: clear when the card passes,
        // and setState with a fallback reason when it does not. That reason is handed on
        // unchanged.
        workflowFragment = fragmentFactory.createMagstripeFlow(transaction, getConfiguration().getProcessingOptionsContainer(), new WorkflowListener() {
            @Override
            public void clear() {
                // A swiped card is verified by the cardholder's signature.
                ((DefaultPaymentDetails) transaction.getPaymentDetails()).setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.SIGNATURE);
                // handleDcc is given startOnlinePayment as the step to run after the currency
                // decision.
                handleDcc(true, PaymentMagstripeChargeWorkflow.this::startOnlinePayment);
            }

            @Override
            public void setState(FallbackReason reason) {
                returnFallback(reason);
            }
        });
        workflowFragment.start();
    }

    private void startOnlinePayment() {
        // The state becomes IN_PAYMENT only now, after the card checks and DCC, as the processor
        // workflow starts.
        updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);
        workflowFragment = fragmentFactory.createProcessorWorkflow(transaction, this, transactionProcessor, new DefaultPaymentListener() {
            @Override
            public void onStarted() {
                // Approved at once: nothing is left but the completion prompt.
                showCompletion();
            }

            @Override
            public void onFinished() {
                // Pending: the signature or identification and the finalize step follow.
                startPostPayment();
            }

            @Override
            public void onFailed(MposError error) {
                errorTransaction(error);
            }

            @Override
            public void onUnhandledFailure(MposError error) {
                errorTransaction(error);
            }

            @Override
            public void onTransactionUpdated(DefaultTransaction transaction, DefaultTransaction updatedTransaction) {
            }

            @Override
            public void onCancelled() {
                // A cancelled processor run is treated as a decline and voided.
                voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
            }
        });
        workflowFragment.start();
    }

    /**
     * One post-payment step runs: signature, else customer identification, else finalizing.
     */
    private void startPostPayment() {
        // The signature check runs first, so a transaction needing both signature and
        // identification goes only through the signature step here.
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
        if (((DefaultPaymentDetails) transaction.getPaymentDetails()).requiresSignature()) {
            workflowFragment = fragmentFactory.createSignatureFlow(transaction, this, abstractImageHelper, this::onSignatureChoice, new DefaultPaymentListener() {
                @Override
                public void onUnhandledFailure(MposError error) {
                    // A failure inside the signature or identification step voids without a status
                    // details code, unlike a refused identification below.
                    voidTransaction();
                }
            });
            workflowFragment.start();
        } else if (PaymentIccHelper.requiresCustomerIdentification(transaction)) {
            workflowFragment = fragmentFactory.createIdentificationFlow(transaction, this, this::onIdentificationChoice, new DefaultPaymentListener() {
                @Override
                public void onUnhandledFailure(MposError error) {
                    voidTransaction();
                }
            });
            workflowFragment.start();
        } else {
            finishTransaction();
        }
    }

    private void onIdentificationChoice(boolean approved) {
        if (approved) {
            finishTransaction();
        } else {
            voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
        }
    }

    private void onSignatureChoice(boolean shouldComplete) {
        if (shouldComplete) {
            finishTransaction();
        } else {
            // The abort reason is stored on the transaction as its error before abortTransaction
            // runs.
            transaction.setError(new DefaultMposError(ErrorType.TRANSACTION_ABORTED, "transaction aborted by merchant"));
            abortTransaction(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
        }
    }

    private void finishTransaction() {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
        // The online workflow's onStarted returns approval directly, without the completion
        // display that showCompletion adds on the immediate-approval path.
        workflowFragment = fragmentFactory.createOnlineWorkflow(transaction, this, transactionProcessor, new DefaultPaymentListener() {
            @Override
            public void onStarted() {
                returnApproved();
            }

            @Override
            public void onUnhandledFailure(MposError error) {
                errorTransaction(error);
            }

            @Override
            public void onCancelled() {
                // A cancelled finalize reports failure with the error already on the transaction
                // when there is one, or else a generic decline error.
                returnFailure(transaction.getError() != null ? transaction.getError() : new DefaultMposError(ErrorType.TRANSACTION_DECLINED, "The transaction was declined"));
            }
        });
        workflowFragment.start();
    }

    /**
     * Approval is returned only once the accessory has shown the completion prompt.
     */
    private void showCompletion() {
        // The state change precedes the display, so observers see AWAITING_COMPLETION while the
        // prompt is up.
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
        accessoryHandler.displayCompletion(transaction.getAccessory(), transaction, this::returnApproved);
    }
}
