/*
 * Runs a US magstripe charge as a chain of fragments: a processing prompt, a card-support check,
 * the magstripe flow, an optional credit/debit selection, a choice of cardholder verification,
 * optional DCC and PIN entry, online processing, then signature or identification and a final
 * online step. Each step stores its fragment in workflowFragment and starts it. The fragment's
 * listener then starts the next step, so control moves only through callbacks. The useDefaultCvm
 * flag and the verification value on the payment details are shared state: one step writes them
 * and later steps read them. Failures end in errorTransaction, voidTransaction, abortTransaction,
 * returnFallback or returnFailure.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.math.BigDecimal;
import java.util.Locale;
import java.util.Objects;

import javax.inject.Inject;

public class PaymentUsMagstripeChargeWorkflow extends PaymentWorkflow {
    private static final String TAG = "PaymentUsMagstripeChargeWorkflow";
    // true: signature as CVM and DCC handling; false: CVM derived from the no-CVM limit
    private boolean useDefaultCvm = true;
    /**
     * Used once, in validateCardSupport, to decide whether the card's scheme can be charged by
     * this workflow.
     */
    private final PaymentSchemeResolver schemeResolver;

    /**
     * Passes a new pair of common text displayers to the superclass, so each workflow instance
     * gets its own pair; only schemeResolver is kept on this class.
     */
    @Inject
    public PaymentUsMagstripeChargeWorkflow(TransactionProcessor transactionProcessor,
                                            Configuration configuration,
                                            Locale locale,
                                            DefaultTransaction transaction,
                                            TransactionWorkflowFactory fragmentFactory,
                                            AbstractImageHelper abstractImageHelper,
                                            PaymentSchemeResolver schemeResolver,
                                            Profiler profiler) {
        super(
                transactionProcessor, configuration, locale, transaction,
                fragmentFactory, abstractImageHelper, profiler,
                new PaymentTextDisplayerCommon(), new PaymentTextDisplayerHelperCommon()
        );
        this.schemeResolver = schemeResolver;
    }

    /**
     * Cancels the accessory's pending idle-screen timeout and resets the verification method to
     * NONE, so no method is set until determineCvm runs.
     */
    @Override
    protected void internalStart() {
        transaction.getAccessory().getDisplayModule().cancelDisplayIdleScreenAfterTimeout();
        ((DefaultPaymentDetails) transaction.getPaymentDetails()).setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);

        // Nothing else starts until the accessory reports that the prompt was shown; see
        // showProcessingPrompt.
        showProcessingPrompt();
    }

    /**
     * Shows the processing text with type, amount and currency. A successful display continues to
     * validateCardSupport, and an accessory failure ends the transaction with ERROR_TERMINAL_ERROR
     * through onAccessoryError.
     */
    private void showProcessingPrompt() {
        AbstractPaymentAccessory paymentAccessory = transaction.getAccessory();

        paymentTextDisplayerHelper.displayText(
                paymentAccessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((accessory, prompt) -> validateCardSupport(), this::onAccessoryError),
                LocalizationPrompt.PROCESSING_TRANSACTION,
                transaction.getType(),
                transaction.getAmount(),
                transaction.getCurrency());
    }

    /**
     * Asks the resolver for the scheme under the configured processing options. UNKNOWN and
     * VALUE_LINK are rejected with a CARD_NOT_SUPPORTED fallback, and any other scheme goes on to
     * the magstripe flow. The resolved scheme is held only in a local here, while the log line
     * prints the scheme already stored on the payment details.
     */
    private void validateCardSupport() {
        Log.i(TAG,"card was resolved to: "+transaction.getPaymentDetails().getScheme()+", now evaluating if supported");
        ProcessingOptionsContainer processingOptionsContainer = getConfiguration().getProcessingOptionsContainer();
        PaymentDetailsScheme scheme = schemeResolver.resolveScheme(processingOptionsContainer, transaction);
        if (scheme == PaymentDetailsScheme.UNKNOWN || scheme == PaymentDetailsScheme.VALUE_LINK) {
            Log.i(TAG,"card is not supported, rolling back.");
            returnFallback(FallbackReason.CARD_NOT_SUPPORTED);
        } else {
            startCardSelectionFragment();
        }

    }

    /**
     * Shared failure handler for both accessory prompts of this workflow.
     */
    private void onAccessoryError(Accessory accessory, MposError error) {
        errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error);
    }

    /**
     * Reached when the processor fragment reports onStarted. It shows the final status prompt with
     * the status code, workflow, raw amount and currency, plus the amount already formatted for
     * the accessory, and approves once the accessory confirms.
     */
    private void showCompletedStatus() {
        AbstractPaymentAccessory paymentAccessory = transaction.getAccessory();

        paymentTextDisplayerHelper.displayTextWithStatus(
                paymentAccessory,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(this::onPromptCompleted, this::onAccessoryError),
                LocalizationPrompt.COMPLETED_WITH_STATUS,
                transaction.getStatusDetails().getCode(),
                transaction.getType(),
                transaction.getWorkflow(),
                transaction.getAmount(),
                transaction.getCurrency(),
                new CurrencyWrapper(transaction.getCurrency(), paymentAccessory.getLocale()).formatAmountAndCurrency(transaction.getAmount())
        );
    }

    /**
     * The prompt argument is not used; any successful display approves the transaction.
     */
    private void onPromptCompleted(Accessory ignored, LocalizationPrompt prompt) {
        returnApproved();
    }

    /**
     * Runs the magstripe fragment. clear() moves on to merchant selection, and setState passes the
     * fragment's fallback reason straight to returnFallback.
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
     * auto-captures; otherwise the default verification path is taken at once. From the fragment,
     * onStarted takes the default path (signature plus DCC) and onFinished takes the limit-based
     * path. onStatusChanged voids with the code it receives, and onFailed reports a terminal
     * error.
     */
    private void startMerchantSelection() {
        if (PaymentIccHelper.isPinReady(transaction.getAccessory()) && transaction.isAutoCapture()) {
            // Read from configuration before the fragment is built, and handed to it as a fixed
            // value.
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
     * Sets the verification method, then calls continueAfterDcc, which reads the same
     * useDefaultCvm value that each caller sets just before this call. On the limit path the
     * amount is compared with the no-CVM limit for the card's scheme and source. With a limit of
     * 25.00, amounts of 20.00 and 25.00 give NONE, while 25.01 gives PIN_ONLINE. compareTo ignores
     * scale, so 25.0 counts as equal to 25.00. A null limit makes compareTo throw.
     */
    private void determineCvm() {
        DefaultPaymentDetails defaultPaymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();

        if (useDefaultCvm) {
            ((DefaultPaymentDetails) transaction.getPaymentDetails()).setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.SIGNATURE);
            continueAfterDcc();
        } else {
            Objects.toString(defaultPaymentDetails.getScheme());
            Objects.toString(defaultPaymentDetails.getSource());

            ProcessingOptionsContainer processingOptionsContainer = getConfiguration().getProcessingOptionsContainer();
            // Options are looked up by the scheme and source already stored on the payment
            // details.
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
     * On the default path the DCC step runs first and calls startPinVerification when it is done;
     * on the limit path DCC is skipped.
     */
    private void continueAfterDcc() {
        if (!useDefaultCvm) {
            startPinVerification();
        } else {
            handleDcc(false,this::startPinVerification);
        }
    }

    /**
     * A method that is not PIN goes straight online. A PIN method on an accessory that is not
     * PIN-ready falls back with CARD_NOT_SUPPORTED. Otherwise the card flow runs: authorized goes
     * online, declined aborts, and an unhandled failure reports a terminal error.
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

                // When the card flow completes without authorizing, the verification is rewritten
                // to SIGNATURE and the payment still goes online.
                @Override
                public void onCompleted() {
                    ((DefaultPaymentDetails) transaction.getPaymentDetails()).setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.SIGNATURE);
                    startOnlinePayment();
                }
            });
            workflowFragment.start();
        }
    }

    /**
     * Marks the state IN_PAYMENT and runs the processor fragment. onStarted leads to the status
     * prompt and approval, and onFinished leads to the post-payment steps. Both failure callbacks
     * pass the processor's error to errorTransaction, onCancelled voids, and transaction updates
     * are ignored.
     */
    private void startOnlinePayment() {
        updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);
        workflowFragment = getFragmentFactory().createProcessorWorkflow(transaction, this, transactionProcessor, new DefaultPaymentListener() {

            @Override
            public void onStarted() {
                showCompletedStatus();
            }

            @Override
            public void onFinished() {
                // Redirect to a post payment step if necessary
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
                // ignore
            }

            @Override
            public void onCancelled() {
                voidTransaction();
            }
        });
        workflowFragment.start();
    }

    /**
     * Marks POST_PAYMENT and picks exactly one step in this order: signature capture if the
     * details require it, else customer identification if needed, else the final online step.
     */
    private void startPostPayment() {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();

        if (paymentDetails.requiresSignature()) {
            startSignatureCapture();
        } else if (PaymentIccHelper.requiresCustomerIdentification(transaction)) {
            startPostPaymentPrompt();
        } else {
            finishTransaction();
        }
    }

    /**
     * The merchant's choice from the signature flow goes to onAbortChoice, and a failure inside
     * the flow voids the transaction.
     */
    private void startSignatureCapture() {
        workflowFragment = getFragmentFactory().createSignatureFlow(transaction, this, abstractImageHelper, this::onAbortChoice,new DefaultPaymentListener() {
            @Override
            public void onUnhandledFailure(MposError error) {
                // Immediately void the transaction
                voidTransaction();
            }
        });
        workflowFragment.start();
    }

    /**
     * The customer's answer goes to onCustomerChoice, and a failure inside the flow voids the
     * transaction.
     */
    private void startPostPaymentPrompt() {
        workflowFragment = getFragmentFactory().createIdentificationFlow(transaction, this, this::onCustomerChoice, new DefaultPaymentListener() {
            @Override
            public void onUnhandledFailure(MposError error) {
                // Immediately void the transaction
                voidTransaction();
            }
        });
        workflowFragment.start();
    }

    /**
     * A rejected identification voids the transaction with DECLINED_CARD_OR_TERMINAL_DECLINED
     * instead of finishing it.
     */
    private void onCustomerChoice(boolean approved) {
        if (approved) {
            finishTransaction();
        } else {
            voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED);
        }
    }

    /**
     * If the merchant declines to complete, a TRANSACTION_ABORTED error is stored on the
     * transaction before the abort with ABORTED_MERCHANT_ABORTED. The transaction therefore
     * already carries that error when it is aborted.
     */
    private void onAbortChoice(boolean shouldComplete) {
        if (shouldComplete) {
            finishTransaction();
        } else {
            DefaultMposError error = new DefaultMposError(ErrorType.TRANSACTION_ABORTED, "transaction aborted by merchant");
            transaction.setError(error);
            abortTransaction(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
        }
    }

    /**
     * Final online step. onStarted approves, onUnhandledFailure reports the error, and onCancelled
     * fails with whatever error the transaction currently holds.
     */
    private void finishTransaction() {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
        workflowFragment = getFragmentFactory().createOnlineWorkflow(transaction, this, transactionProcessor, new DefaultPaymentListener() {

            @Override
            public void onStarted() {
                // Signal success
                returnApproved();
            }


            @Override
            public void onUnhandledFailure(MposError error) {
                errorTransaction(error);
            }

            @Override
            public void onCancelled() {
                returnFailure(transaction.getError());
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
