/*
 * Runs a US magstripe refund as a chain of fragments: processing prompt, scheme check, magstripe
 * flow, optional credit/debit selection, verification choice, optional DCC and PIN entry, then the
 * processor fragment. Each step stores its fragment in workflowFragment and starts it. The scheme
 * is derived from the masked account number in up to two passes, and the default verification is
 * NONE. The refund ends on the processor's onStarted (success prompt, then approval) or
 * onCancelled (status prompt, then returnFailure). onFinished, a transaction update, a PIN bypass
 * and the failure callbacks all end in errorTransaction.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Objects;

import javax.inject.Inject;

public class PaymentUsMagstripeRefundWorkflow extends PaymentWorkflow {
    // true: no CVM and DCC handling; false: CVM derived from the no-CVM limit
    private boolean useDefaultCvm = true;
    private static final String TAG = "PaymentUsMagstripeRefundWorkflow";

    @Inject
    public PaymentUsMagstripeRefundWorkflow(TransactionProcessor transactionProcessor, Configuration configuration, Locale locale, DefaultTransaction transaction, TransactionWorkflowFactory fragmentFactory, Profiler profiler) {
        super(transactionProcessor, configuration, locale, transaction, fragmentFactory, profiler, new PaymentTextDisplayerCommon(), new PaymentTextDisplayerHelperCommon());
    }

    /**
     * Cancels the accessory's pending idle-screen timeout, then shows the processing prompt; the
     * verification value on the payment details is not reset here.
     */
    @Override
    protected void internalStart() {
        transaction.getAccessory().getDisplayModule().cancelDisplayIdleScreenAfterTimeout();
        showProcessingPrompt();
    }


    /**
     * A successful display continues through onDisplayCompleted to validateRefundSupport, and an
     * accessory failure ends the transaction with ERROR_TERMINAL_ERROR.
     */
    private void showProcessingPrompt() {
        AbstractPaymentAccessory paymentAccessory = transaction.getAccessory();

        paymentTextDisplayerHelper.displayText(
                paymentAccessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(this::onDisplayCompleted, this::onAccessoryError),
                LocalizationPrompt.PROCESSING_TRANSACTION,
                transaction.getType(),
                transaction.getAmount(),
                transaction.getCurrency());
    }

    /**
     * Recomputes the scheme from the masked account number and writes it to the payment details
     * and, as a name, to the magstripe wrapper. The first pass (flag true) is accepted only if the
     * configuration allows this transaction type for the scheme and source and also supports
     * co-branding for them. Otherwise a second pass (flag false) replaces both values and only
     * needs the transaction to be allowed. If neither pass qualifies, the refund falls back with
     * CARD_NOT_SUPPORTED, and the second pass's scheme stays on the details.
     */
    private void validateRefundSupport() {
        Log.i(TAG,"card was resolved to: "+transaction.getPaymentDetails().getScheme()+", now evaluating if supported");
        ProcessingOptionsContainer processingOptionsContainer = getConfiguration().getProcessingOptionsContainer();
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();
        PaymentDetailsMagstripeWrapper paymentDetailsMagstripeWrapper = new PaymentDetailsMagstripeWrapper(paymentDetails);
        String accountNumber = paymentDetailsMagstripeWrapper.getMagstripeInformation().getMaskedAccountNumber();
        PaymentDetailsScheme scheme = CardHelper.schemeForAccountNumber(accountNumber,true);
        paymentDetails.setScheme(scheme);
        paymentDetailsMagstripeWrapper.setSchemeName(PaymentDetailsSchemesContainer.schemeNameForScheme(scheme));

        if (processingOptionsContainer.isTransactionAllowed(paymentDetails.getScheme(), paymentDetails.getSource(), transaction.getType())
            && processingOptionsContainer.isCoBrandingSupported(paymentDetails.getScheme(), paymentDetails.getSource())) {
            startCardSelectionFragment();
            // Returning here keeps the second pass from overwriting a first-pass scheme that was
            // accepted.
            return;
        }

        scheme = CardHelper.schemeForAccountNumber(accountNumber,false);
        paymentDetails.setScheme(scheme);
        paymentDetailsMagstripeWrapper.setSchemeName(PaymentDetailsSchemesContainer.schemeNameForScheme(scheme));
        if (processingOptionsContainer.isTransactionAllowed(paymentDetails.getScheme(), paymentDetails.getSource(), transaction.getType())) {
            startCardSelectionFragment();
        } else {
            Log.i(TAG,"card is not supported, reverting back");
            returnFallback(FallbackReason.CARD_NOT_SUPPORTED);
        }
    }

    /**
     * Shared failure handler for both accessory prompts of this workflow.
     */
    private void onAccessoryError(Accessory accessory, MposError error) {
        errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error);
    }

    private void onDisplayCompleted(Accessory accessory, LocalizationPrompt prompt) {
        validateRefundSupport();
    }

    /**
     * Shows the final status prompt with the current status code. The listener captures the
     * success flag, so the same prompt ends in approval or in failure once the accessory confirms.
     */
    private void showRefundResult(boolean success) {
        AbstractPaymentAccessory paymentAccessory = transaction.getAccessory();

        paymentTextDisplayerHelper.displayTextWithStatus(
                paymentAccessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((accessory, prompt) -> onRefundResult(success, accessory, prompt), this::onAccessoryError),
                LocalizationPrompt.COMPLETED_WITH_STATUS,
                transaction.getStatusDetails().getCode(),
                transaction.getType(),
                transaction.getWorkflow(),
                transaction.getAmount(),
                transaction.getCurrency());
    }

    /**
     * The accessory and prompt arguments are unused; only the captured flag decides the outcome.
     */
    private void onRefundResult(boolean success, Accessory accessory, LocalizationPrompt prompt) {
        if (success) {
            returnApproved();
        } else {
            returnFailure(transaction.getError());
        }
    }

    /**
     * Runs the magstripe fragment. clear() moves on to merchant selection, and setState passes the
     * fallback reason to returnFallback.
     */
    private void startCardSelectionFragment() {
        ProcessingOptionsContainer processingOptionsContainer = getConfiguration().getProcessingOptionsContainer();
        workflowFragment = fragmentFactory.createMagstripeFlow(transaction, processingOptionsContainer, new WorkflowListener() {
            @Override
            public void clear() {
                startMerchantSelection();
            }

            @Override
            public void setState(FallbackReason reason) {
                returnFallback(reason);
            }
        });
        workflowFragment.start();
    }

    /**
     * The credit/debit fragment runs only when the accessory is PIN-ready and the transaction
     * auto-captures. onStarted takes the default path (NONE plus DCC), onFinished takes the
     * limit-based path, onStatusChanged voids with its code, and onFailed reports a terminal
     * error.
     */
    private void startMerchantSelection() {
        if (PaymentIccHelper.isPinReady(transaction.getAccessory()) && transaction.isAutoCapture()) {
            final boolean shouldMerchantSelect = isMerchantSelectionRequired();

            workflowFragment = getFragmentFactory().createCreditDebitFlow(transaction, shouldMerchantSelect, this, new PaymentStatusListener() {
                @Override
                public void onStarted() {
                    useDefaultCvm = true;
                    determineCvm();
                }

                @Override
                public void onFailed(MposError error) {
                    errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error);
                }

                @Override
                public void onStatusChanged(TransactionStatusDetailsCodes statusDetailsCodes) {
                    voidTransaction(statusDetailsCodes);
                }

                @Override
                public void onFinished() {
                    useDefaultCvm = false;
                    determineCvm();
                }
            });
            workflowFragment.start();
        } else {
            useDefaultCvm = true;
            determineCvm();
        }
    }

    /**
     * The default path sets NONE. On the limit path, with a limit of 50.00, an amount of 50.00
     * gives NONE and 50.01 gives PIN_ONLINE; a null limit makes compareTo throw. Both paths then
     * call continueAfterDcc, which reads useDefaultCvm again.
     */
    private void determineCvm() {
        DefaultPaymentDetails defaultPaymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();

        if (useDefaultCvm) {
            ((DefaultPaymentDetails) transaction.getPaymentDetails()).setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
            continueAfterDcc();
        } else {
            Objects.toString(defaultPaymentDetails.getScheme());
            Objects.toString(defaultPaymentDetails.getSource());

            ProcessingOptionsContainer processingOptionsContainer = getConfiguration().getProcessingOptionsContainer();
            ProcessingOptions processingOptions = processingOptionsContainer.getProcessingOptions(defaultPaymentDetails.getScheme(), defaultPaymentDetails.getSource());
            BigDecimal noCvmLimit = processingOptions.getNoCvmLimit();

            // no cvm
            if (transaction.getAmount().compareTo(noCvmLimit) <= 0) {
                defaultPaymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);

            } else { // pin online
                defaultPaymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE);
            }
            continueAfterDcc();
        }
    }

    /**
     * DCC runs only on the default path, and calls startPinVerification when it is done.
     */
    private void continueAfterDcc() {
        if (!useDefaultCvm) {
            startPinVerification();
        } else {
            handleDcc(false, this::startPinVerification);
        }
    }

    /**
     * A method that is not PIN goes straight online. A PIN method on an accessory that is not
     * PIN-ready falls back with CARD_NOT_SUPPORTED. Otherwise the card flow collects the PIN:
     * authorized goes online and declined aborts.
     */
    private void startPinVerification() {
        if (!getCVMDetailed().isPin()) {
            startOnlinePayment();
        } else if (!PaymentIccHelper.isPinReady(transaction.getAccessory())){
            returnFallback(FallbackReason.CARD_NOT_SUPPORTED);
        } else {
            workflowFragment = getFragmentFactory().createCardFlow(transaction, this, false, new DefaultPaymentListener() {
                @Override
                public void onUnhandledFailure(MposError error) {
                    errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error);
                }

                @Override
                public void onAuthorized() {
                    startOnlinePayment();
                }

                @Override
                public void onDeclined() {
                    abortTransaction();
                }

                // Completion without authorization is reported as an INTERNAL_INCONSISTENCY
                // terminal error, so this path never reaches online processing.
                @Override
                public void onCompleted() {
                    errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "PIN bypass was triggered but not enabled"));
                }
            });
            workflowFragment.start();
        }
    }

    /**
     * Marks IN_PAYMENT and runs the processor fragment. Here onStarted is the success signal and
     * onCancelled the failure signal, and both lead through showRefundResult.
     */
    private void startOnlinePayment() {
        updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);
        workflowFragment = getFragmentFactory().createProcessorWorkflow(transaction, this, transactionProcessor, new DefaultPaymentListener() {

            @Override
            public void onStarted() {
                showRefundResult(true);
            }

            // onFinished counts as an unexpected server status; the error message embeds the
            // transaction's current status code.
            @Override
            public void onFinished() {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_TRANSACTION_STATUS, new DefaultMposError(ErrorType.SERVER_ERROR, String.format("The server returned with status %s during execute", transaction.getStatusDetails().getCode())));
            }

            @Override
            public void onFailed(MposError error) {
                errorTransaction(error);
            }

            @Override
            public void onUnhandledFailure(MposError error) {
                errorTransaction(error);
            }

            // The message reads the status from the listener's first transaction argument, which
            // shadows the workflow's own field inside this method.
            @Override
            public void onTransactionUpdated(DefaultTransaction transaction, DefaultTransaction updatedTransaction) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_TRANSACTION_STATUS, new DefaultMposError(ErrorType.SERVER_ERROR, String.format("The server returned with status %s during execute", transaction.getStatusDetails().getCode())));
            }

            // Cancellation still shows the status prompt, then fails with the error stored on the
            // transaction.
            @Override
            public void onCancelled() {
                showRefundResult(false);
            }
        });
        workflowFragment.start();
    }

    /**
     * True only when the configured accessory behaviours include credit/debit selection by the
     * merchant.
     */
    private boolean isMerchantSelectionRequired() {
        ProcessingOptionsContainer options = getConfiguration().getProcessingOptionsContainer();
        return options.getAccessoryBehaviors().contains(ProcessingOptions.Behavior.US_MAGSTRIPE_REQUIRES_CREDIT_DEBIT_SELECTION_BY_MERCHANT);
    }
}
