/*
 * Drives a chip card refund as a card-present flow. It runs the card read as a CHARGE and switches
 * the transaction type to REFUND once the card outcome is known. internalStart shows the execution
 * prompt, then starts the card module on the ICC and magstripe interfaces. An anonymous
 * CardProcessingStartTransactionListener sends each card event to fallback, error, cancel or
 * proceedAfterCardRead. proceedAfterCardRead normalises the CVM, optionally runs a PIN refund
 * fragment, then hands the transaction to a processor workflow fragment. The public return methods
 * are overridden so that each outcome first waits for card removal, then shows a completion
 * prompt, and only then calls the superclass.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.logger.Log;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessListener;
import io.mpos.shared.accessories.modules.listener.InteractionApplicationSelectionListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.PaymentDetailsCustomerVerificationHelper;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.localization.LocalizationPromptParameters;
import io.mpos.shared.localization.LocalizationServer;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.processors.TransactionProcessor;
import io.mpos.shared.provider.ProcessingOptions;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatusDetailsCodes;
import io.mpos.transactions.TransactionType;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

public class PaymentQuickChipIccRefundWorkflow extends PaymentWorkflow {
    /**
     * Debit and UnionPay CVMs that remapCustomerVerification keeps unchanged; any other value for
     * those schemes is replaced by PIN_ONLINE.
     */
    private static final EnumSet<PaymentDetailsCustomerVerificationDetailed> ALLOWED_CVMS = EnumSet.of(PaymentDetailsCustomerVerificationDetailed.NONE,
            PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT, PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED, PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE);

    /**
     * Built once at class load; it maps only the two combined PIN-plus-signature CVMs to their
     * PIN-only counterpart.
     */
    private static final Map<PaymentDetailsCustomerVerificationDetailed, PaymentDetailsCustomerVerificationDetailed> CVM_REMAPPING = createCvmRemapping();

    /**
     * Shows every on-terminal prompt in this flow (execution, PIN update, card removal,
     * application selected, completion); it is injected and never reassigned.
     */
    private final PaymentTextDisplayer prompter;

    /**
     * Taken from the transaction in the constructor. The start, PIN readiness, card removal and
     * application selection steps all use this one accessory.
     */
    private AbstractPaymentAccessory paymentAccessory;

    /**
     * Supplied to startTransaction as a method reference, so the card module asks for a listener
     * per active interface; the returned listener behaves the same whatever interface is passed.
     * Most outcome callbacks call setRefundType before handing off, because the card read itself
     * runs with type CHARGE.
     */
    private CardProcessingStartTransactionListener createStartTransactionListener(final AbstractCardProcessingModule.ActiveInterface activeInterface) {
        return new CardProcessingStartTransactionListener() {
            @Override
            public void identified(final PaymentAccessory paymentAccessory, final DefaultTransaction transaction) {
                // The card was identified but this flow cannot handle it, so the type is restored
                // to REFUND and the workflow falls back with CARD_NOT_SUPPORTED.
                setRefundType();
                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "card not supported", transaction);
                returnFallback(FallbackReason.CARD_NOT_SUPPORTED);
            }

            @Override
            public boolean dccSelection(PaymentAccessory paymentAccessory, DefaultTransaction transaction) {
                // Returning true tells the card module that DCC is handled here; the shared
                // handler takes care of the request and the continuation.
                handleIccWorkflowDccRequestAndContinue(paymentAccessory);
                return true;
            }

            @Override
            public boolean continueAfterIdentification(final PaymentAccessory paymentAccessory, final DefaultTransaction transaction) {
                final Configuration configuration = getConfiguration();
                final ProcessingOptionsContainer container = configuration.getProcessingOptionsContainer();
                PaymentDetailsScheme scheme = transaction.getPaymentDetails().getScheme();

                // The type here is still CHARGE, as set in startQuickChipIccTransaction, so the
                // processing options are checked for a refund explicitly. A false answer goes back
                // to the card module.
                if (!container.isTransactionAllowed(scheme, transaction.getPaymentDetails().getSource(),
                        TransactionType.REFUND)) {
                    return false;
                }

                // Only non-debit schemes get the override flag; debit cards keep the CHARGE type
                // through the rest of the card dialogue.
                if (!scheme.isDebit()) {
                    transaction.setOverwriteTypeToRefund(true);
                }

                return true;
            }

            @Override
            public void appSelection(final PaymentAccessory paymentAccessory, final DefaultTransaction transaction, final List<ApplicationInformation> applications) {
                showApplicationSelection(PaymentQuickChipIccRefundWorkflow.this, applications);
            }

            @Override
            public void pinUpdate(PaymentAccessory paymentAccessory, DefaultTransaction transaction, PinInformation pinInformation, String[] localization) {
                getPrompter(PaymentQuickChipIccRefundWorkflow.this).displayPinUpdate(paymentAccessory, pinInformation);
            }

            @Override
            public void alternativeCard(final PaymentAccessory paymentAccessory, final DefaultTransaction transaction, final AbstractCardProcessingModule.CardType cardType,
                                        final MagstripeInformation magstripeInformation, final boolean pinRequested) {
                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "alternative card", transaction);
            }

            @Override
            public void onlineAuthorization(final PaymentAccessory paymentAccessory, final DefaultTransaction transaction) {
                runOnlineAuthorization(PaymentQuickChipIccRefundWorkflow.this, transaction);
            }

            @Override
            public void approved(final PaymentAccessory paymentAccessory, final DefaultTransaction transaction) {
                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "approved", transaction);
                // The ICC data is reached through a wrapper around the concrete
                // DefaultPaymentDetails; the receipt uses the TC cryptogram on approval.
                final PaymentDetailsIccWrapper paymentDetails = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
                PaymentIccHelper.applyIccReceiptDetails(paymentDetails.getDataTc(), transaction);
                // When the card approves offline there may be no ARQC; the TC is copied into the
                // ARQC slot so later processing still finds a cryptogram. An existing ARQC is
                // never overwritten.
                if (paymentDetails.getDataTc() != null && paymentDetails.getDataArqc() == null) {
                    paymentDetails.setDataArqc(paymentDetails.getDataTc());
                }
                setRefundType();
                // An approved card and a declined card both continue the same way, because the
                // refund itself is decided by the processor fragment and not by the card.
                proceedAfterCardRead();
            }

            @Override
            public void declined(final PaymentAccessory paymentAccessory, final DefaultTransaction transaction) {
                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "declined by terminal or card, current status: " + transaction.getStatusDetails());
                final PaymentDetailsIccWrapper paymentDetails = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
                // A decline has no TC, so the receipt details come from the AAC cryptogram.
                PaymentIccHelper.applyIccReceiptDetails(paymentDetails.getDataAac(), transaction);
                setRefundType();
                proceedAfterCardRead();
            }

            @Override
            public void cancel(final PaymentAccessory paymentAccessory, final DefaultTransaction transaction, final AbstractCardProcessingModule.CancelReason cancelReason) {
                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "cancel", transaction);
                final PaymentDetailsIccWrapper paymentDetails = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
                PaymentIccHelper.applyIccReceiptDetails(paymentDetails.getDataAac(), transaction);
                setRefundType();
                // Same receipt handling as a decline; the cancel reason decides how the workflow
                // ends.
                handleCancelReason(cancelReason);
            }

            @Override
            public void failure(final PaymentAccessory paymentAccessory, final DefaultTransaction transaction, final MposError mposError) {
                ProcessingOnDeviceMeasurement.reportEndWithError(getProfiler(), "failed", transaction);
                final PaymentDetailsIccWrapper paymentDetails = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
                PaymentIccHelper.applyIccReceiptDetails(paymentDetails.getDataAac(), transaction);
                // Any accessory failure becomes a terminal error, except a low-battery error,
                // which gets its own status code.
                TransactionStatusDetailsCodes code = TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR;
                if (mposError.getErrorType() == ErrorType.ACCESSORY_BATTERY_LOW) {
                    code = TransactionStatusDetailsCodes.ERROR_TERMINAL_BATTERY_LOW;
                }
                setRefundType();
                errorTransaction(code, mposError);
            }

            @Override
            public void emvError(final PaymentAccessory paymentAccessory, final DefaultTransaction transaction, final AbstractCardProcessingModule.EmvErrorType emvErrorType,
                                 final AbstractCardProcessingModule.FallbackStatus fallbackStatus) {
                // The measurement records details taken from the EMV error and the fallback
                // status; handleEmvError then picks the outcome from the same two values.
                ProcessingOnDeviceMeasurement.reportEndWithError(getProfiler(), ProcessingOnDeviceMeasurement.informationFromEmvError(transaction, emvErrorType, fallbackStatus));
                setRefundType();
                handleEmvError(emvErrorType, fallbackStatus);
            }

            @Override
            public void accountSelection() {
                // Account selection is not supported in this flow, so it ends the transaction with
                // an error.
                errorTransaction();
            }

            @Override
            public void manualApplicationSelection(final PaymentAccessory paymentAccessory, final DefaultTransaction transaction) {
            }

            @Override
            public void switchToShopperLanguage(final List<Locale> possibleShopperLanguages, final List<Locale> fallbackChoices, final Runnable chosenLanguageCallback) {
                // Language switching is delegated to the shared implementation, which uses this
                // workflow's accessory.
                performShopperLanguageSwitch(possibleShopperLanguages, fallbackChoices, getPaymentAccessory(PaymentQuickChipIccRefundWorkflow.this), chosenLanguageCallback);
            }
        };
    }

    /**
     * Uses a plain HashMap. Any CVM not listed here is absent from the map, so containsKey is
     * false and remapCustomerVerification skips the remap step for it.
     */
    private static Map<PaymentDetailsCustomerVerificationDetailed, PaymentDetailsCustomerVerificationDetailed> createCvmRemapping() {
        Map<PaymentDetailsCustomerVerificationDetailed, PaymentDetailsCustomerVerificationDetailed> cvmMapping = new HashMap<>();
        cvmMapping.put(PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE, PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT);
        cvmMapping.put(PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE, PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED);
        return cvmMapping;
    }

    /**
     * Runs after card removal; the completion prompt shows CHARGE wording when
     * overrideDefaultPromptsToCharge is true, and only its callback reaches the superclass
     * returnApproved.
     */
    private void promptAndReturnApproved(Accessory accessory, Void result) {
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
        prompter.displayCompletion(transaction.getAccessory(), transaction,
                overrideDefaultPromptsToCharge() ? TransactionType.CHARGE : transaction.getType(),
                () -> finishApproved());
    }

    /**
     * First step after internalStart. The card read begins only when the execution prompt calls
     * back; a prompt error ends the transaction through errorTransaction.
     */
    private void promptAndStartCardProcessing() {
        transaction.propagateStateChange(TransactionState.AWAITING_EXECUTION);
        prompter.displayExecution(
                paymentAccessory,
                transaction.getType(),
                this::startQuickChipIccTransaction,
                transaction.getAmount(),
                transaction.getCurrency(),
                this::errorTransaction
        );
    }

    private void startQuickChipIccTransaction() {
        // The card dialogue is run as a CHARGE. Each card outcome callback sets REFUND again
        // before continuing, and continueAfterIdentification checks that a REFUND is allowed.
        this.transaction.setType(TransactionType.CHARGE);
        ProcessingOnDeviceMeasurement.reportBegin(getProfiler(), "PaymentQuickChipIccRefundWorkflow");

        // The false flag and the behaviors are passed through unchanged. The interface set limits
        // the read to chip and magstripe.
        paymentAccessory.getCardProcessingModule().startTransaction(
                transaction,
                false,
                getAidEvaluator(),
                getBehaviors(),
                EnumSet.of(AbstractCardProcessingModule.ActiveInterface.ICC, AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE),
                this::createStartTransactionListener
        );
    }

    /**
     * Normalises the CVM in three steps whose order matters. Example: a debit card reporting
     * PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE is first remapped to PIN_OFFLINE_PLAINTEXT, which is
     * allowed, so it stays. Without the first step the third would have turned it into PIN_ONLINE.
     * A credit card with any CVM ends as NONE.
     */
    private void remapCustomerVerification() {
        DefaultPaymentDetails paymentDetails = (DefaultPaymentDetails) transaction.getPaymentDetails();

        if (CVM_REMAPPING.containsKey(paymentDetails.getCustomerVerificationDetailed())) {
            PaymentDetailsCustomerVerificationDetailed target = CVM_REMAPPING.get(paymentDetails.getCustomerVerificationDetailed());
            Log.w("PaymentQuickChipIccRefundWorkflow", "Received CVM that combines PIN and signature. Remapping from " + paymentDetails.getCustomerVerificationDetailed() + ", falling back to " + target);
            paymentDetails.setCustomerVerificationDetailed(target);
        }

        // Schemes that are neither debit nor UnionPay always end with NONE, so the combined-CVM
        // remap above only affects them briefly.
        if (!isSchemeDebitOrUnionPay()) {
            Log.w("PaymentQuickChipIccRefundWorkflow", "Overwriting CVM from " + paymentDetails.getCustomerVerificationDetailed() + ", to UNKNOWN");
            paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
        }

        // For debit and UnionPay, any CVM outside ALLOWED_CVMS (for example a signature-only CVM)
        // is forced to PIN_ONLINE. That value then makes proceedAfterCardRead take the online PIN
        // path.
        if (isSchemeDebitOrUnionPay() && !ALLOWED_CVMS.contains(paymentDetails.getCustomerVerificationDetailed())) {
            Log.w("PaymentQuickChipIccRefundWorkflow", "Received unsupported debit CVM of " + paymentDetails.getCustomerVerificationDetailed() + ", falling back to ONLINE_PIN");
            paymentDetails.setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE);
        }
    }

    private void setRefundType() {
        transaction.setType(TransactionType.REFUND);
    }

    /**
     * Hands the card result to the processor. The listener treats only onStarted as success and
     * onCancelled as a decline. Every other callback, including a finished or replaced
     * transaction, ends with an error status.
     */
    private void startWorkflowFragment() {
        updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);
        workflowFragment = fragmentFactory.createProcessorWorkflow(transaction, this, transactionProcessor, new DefaultPaymentListener() {
            @Override
            public void onStarted() {
                // onStarted is the success signal for this refund: the workflow moves to
                // POST_PAYMENT and returns approved.
                returnPostPayment();
            }

            @Override
            public void onFinished() {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_RESPONSE, new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "The server returned with status PENDING"));
            }

            @Override
            public void onFailed(MposError error) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_UNAVAILABLE, error);
            }

            @Override
            public void onUnhandledFailure(final MposError mposError) {
                errorTransaction(mposError);
            }

            @Override
            public void onTransactionUpdated(DefaultTransaction previousTransaction, DefaultTransaction updatedTransaction) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_RESPONSE, new DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "The server returned with a replaced transaction"));
            }

            @Override
            public void onCancelled() {
                // A cancelled processor fragment is treated as a refund decline, handled by
                // completeRefund.
                completeRefund();
            }
        });
        workflowFragment.start();
    }

    /**
     * The receipt gets the AAC cryptogram. When the accessory behaviors include
     * FULL_EMV_REFUND_WORKFLOW the transaction is voided; otherwise the outcome is a
     * TRANSACTION_DECLINED failure, which still goes through card removal and the completion
     * prompt.
     */
    private void completeRefund() {
        final PaymentDetailsIccWrapper paymentDetails = new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails());
        PaymentIccHelper.applyIccReceiptDetails(paymentDetails.getDataAac(), transaction);

        Configuration configuration = getConfiguration();
        ProcessingOptionsContainer container = configuration.getProcessingOptionsContainer();
        if (container.getAccessoryBehaviors().contains(ProcessingOptions.Behavior.FULL_EMV_REFUND_WORKFLOW)) {
            voidTransaction();
        } else {
            returnFailure(new DefaultMposError(ErrorType.TRANSACTION_DECLINED));
        }
    }

    /**
     * The internal state is set before returnApproved, which may wait for card removal; the prompt
     * and card removal steps therefore run while the workflow is in POST_PAYMENT.
     */
    private void returnPostPayment() {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
        this.transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
        returnApproved();
    }

    /**
     * Called through Dagger; fresh display helpers are passed to the superclass, while the
     * injected prompter is kept for this class's own prompts.
     */
    @Inject
    public PaymentQuickChipIccRefundWorkflow(
            final TransactionProcessor transactionProcessor,
            final Configuration configuration,
            final Locale deviceLocale,
            final DefaultTransaction transaction,
            final TransactionWorkflowFactory fragmentFactory,
            final PaymentTextDisplayer prompter,
            final Profiler profiler
    ) {
        super(transactionProcessor, configuration, deviceLocale, transaction, fragmentFactory, profiler, new PaymentTextDisplayerCommon(), new PaymentTextDisplayerHelperCommon());
        this.prompter = prompter;
        // Requires the transaction to have an accessory when built; internalStart and the card
        // start use this field without a null check.
        this.paymentAccessory = transaction.getAccessory();
    }

    /**
     * Decides whether the refund needs an online PIN before processing. No online PIN means the
     * processor fragment starts at once. An online PIN with a PIN pad that is not ready causes a
     * fallback. PIN data already captured means the processor starts directly. Otherwise a refund
     * fragment runs first.
     */
    protected void proceedAfterCardRead() {
        // Must run first, because the online PIN check below reads the CVM that this normalises.
        remapCustomerVerification();

        if (!PaymentIccHelper.isOnlinePinVerification(transaction)) {
            startWorkflowFragment();
            return;
        }

        if (!PaymentIccHelper.isPinReady(paymentAccessory)) {
            returnFallback(FallbackReason.CARD_NOT_SUPPORTED);
            return;
        }

        final PaymentDetailsIccWrapper paymentDetails = new PaymentDetailsIccWrapper(transaction.getPaymentDetails());
        // PIN data already captured during the card dialogue means no further PIN step is needed.
        if (paymentDetails.getIccInformation().getPinData() != null) {
            startWorkflowFragment();
        } else {
            // Only onAuthorized goes on to the processor fragment. onDeclined aborts. onCompleted
            // is treated as an inconsistency because PIN bypass is not enabled here.
            workflowFragment = fragmentFactory.createRefundWorkflow(transaction, this, false, new DefaultPaymentListener() {
                @Override
                public void onUnhandledFailure(final MposError mposError) {
                    errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, mposError);
                }

                @Override
                public void onAuthorized() {
                    startWorkflowFragment();
                }

                @Override
                public void onDeclined() {
                    abortTransaction();
                }

                @Override
                public void onCompleted() {
                    errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR,
                            new DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "PIN bypass was triggered but not enabled"));
                }
            });
            workflowFragment.start();
        }
    }

    private void returnErrorAfterPrompt(Accessory accessory, MposError error) {
        errorTransaction();
    }

    /**
     * Entry point. It stops the idle screen timer on the accessory display, then starts the
     * execution prompt.
     */
    @Override
    protected void internalStart() {
        toString();

        this.paymentAccessory.getDisplayModule().cancelDisplayIdleScreenAfterTimeout();
        promptAndStartCardProcessing();
    }

    private void continueWithApplication(ApplicationInformation information) {
        continueTransactionWithAppSelection(information);
    }

    /**
     * Success of the app selection needs no step here, because the card module goes on to the next
     * callback. A failure ends the transaction through errorTransaction.
     */
    private void continueTransactionWithAppSelection(ApplicationInformation information) {
        paymentAccessory.getCardProcessingModule().continueTransactionWithAppSelection(transaction, information,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                        (accessory, selectedTransaction) -> ignoreAccessoryTransaction(accessory, selectedTransaction),
                        (accessory, error) -> returnPaymentErrorAfterPrompt(accessory, error)));
    }

    /**
     * All three public return paths are overridden the same way: wait for card removal first, then
     * show completion, then call the superclass method.
     */
    @Override
    public void returnAbortSuccess() {
        waitForCardRemovalOrContinue((accessory, v) -> promptAndAbortSuccess(accessory, v));
    }

    @Override
    public void returnApproved() {
        waitForCardRemovalOrContinue((accessory, v) -> promptAndReturnApproved(accessory, v));
    }

    @Override
    public void returnFailure(MposError error) {
        waitForCardRemovalOrContinue((accessory, v) -> promptAndReturnFailure(error, accessory, v));
    }

    private void promptAndAbortSuccess(Accessory accessory, Void v) {
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
        prompter.displayCompletion(transaction.getAccessory(), transaction, () -> finishAbort());
    }

    /**
     * When no accessory is set or no card is in the slot, the listener runs straight away with a
     * null result. Otherwise the state becomes AWAITING_CARD_REMOVAL and a removal prompt is shown
     * first. A prompt error goes to errorTransactionWithCode, which calls returnFailure.
     */
    private void waitForCardRemovalOrContinue(GenericOperationSuccessListener<Accessory, Void> listener) {
        if (paymentAccessory != null && paymentAccessory.isCardPresent()) {
            transaction.propagateStateChange(TransactionState.AWAITING_CARD_REMOVAL);
            prompter.displayCardRemoval(paymentAccessory, transaction,
                            overrideDefaultPromptsToCharge() ? TransactionType.CHARGE : transaction.getType(),
                            () -> continueAfterCardRemoval(listener),
                            (errorCode, error) -> errorTransactionWithCode(errorCode, error));
        } else {
            listener.onOperationSuccess(paymentAccessory, null);
        }
    }

    private void continueAfterCardRemoval(GenericOperationSuccessListener<Accessory, Void> listener) {
        waitForCardRemoval(listener);
    }

    private void finishAbort() {
        super.returnAbortSuccess();
    }

    private void finishApproved() {
        super.returnApproved();
    }

    private void returnPaymentErrorAfterPrompt(PaymentAccessory paymentAccessory, MposError error) {
        errorTransaction();
    }

    /**
     * Blocks until the card module reports removal. A removal failure goes back through the
     * overridden returnFailure, so the removal wait and the completion prompt run again.
     */
    private void waitForCardRemoval(GenericOperationSuccessListener<Accessory, Void> listener) {
        transaction.getAccessory().getCardProcessingModule().detectCardRemoval(new CardProcessingRemoveCardListener() {
            @Override
            public void success(PaymentAccessory paymentAccessory) {
                listener.onOperationSuccess(paymentAccessory, null);
            }

            @Override
            public void cancel(PaymentAccessory paymentAccessory, AbstractCardProcessingModule.CancelReason cancelReason) {
            }

            @Override
            public void failure(PaymentAccessory paymentAccessory, MposError mposError) {
                returnFailure(mposError);
            }
        }, true);
    }

    /**
     * Static and empty by design; used only as the success branch of the app selection
     * continuation.
     */
    private static void ignoreAccessoryTransaction(PaymentAccessory paymentAccessory, DefaultTransaction transaction) {
        //Success of the app selection needs no further action
    }

    private void returnFailureDirectly(MposError mposError) {
        super.returnFailure(mposError);
    }

    /**
     * The completion prompt is shown before the superclass failure handling, so the terminal shows
     * a completion screen even on failure.
     */
    private void promptAndReturnFailure(MposError mposError, Accessory accessory, Void v) {
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
        prompter.displayCompletion(transaction.getAccessory(), transaction, () -> returnFailureDirectly(mposError));
    }

    /**
     * Confirms the chosen application on the terminal before the card module is told to continue;
     * a prompt error ends the transaction.
     */
    private void promptAndContinueWithApplication(ApplicationInformation information) {
        prompter.displayApplicationSelected(
                paymentAccessory,
                () -> continueWithApplication(information),
                (accessory, error) -> returnErrorAfterPrompt((Accessory) accessory, (MposError) error)
        );
    }

    /**
     * The parameter comes from the card module and shadows the field. All updates go to the
     * field's payment details. Only the bypassed verification methods are read from the parameter.
     */
    private void processOnlineAuthorization(DefaultTransaction transaction) {
        ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "online auth", this.transaction);

        PaymentDetailsIccWrapper paymentDetails = new PaymentDetailsIccWrapper((DefaultPaymentDetails) this.transaction.getPaymentDetails());
        // The online path uses the ARQC cryptogram for the receipt details.
        PaymentIccHelper.applyIccReceiptDetails(paymentDetails.getDataArqc(), this.transaction);

        // The CVM is computed again from the transaction by the shared helper, so the value set by
        // remapCustomerVerification is replaced on this path.
        PaymentDetailsCustomerVerificationDetailed customerVerificationDetailed = PaymentDetailsCustomerVerificationHelper.getCustomerVerificationDetailed(this.transaction);
        ((DefaultPaymentDetails) this.transaction.getPaymentDetails()).setCustomerVerificationDetailed(customerVerificationDetailed);
        ((DefaultPaymentDetails) this.transaction.getPaymentDetails()).addBypassedVerificationMethods(((DefaultPaymentDetails) transaction.getPaymentDetails()).getBypassedVerificationMethods());

        // The false argument is passed through unchanged to executeOnAccessory.
        executeOnAccessory(false);
    }

    /**
     * The status code is not passed on; the error goes through the overridden returnFailure and
     * its card removal and completion steps.
     */
    private void errorTransactionWithCode(final TransactionStatusDetailsCodes code, final MposError underlyingError) {
        returnFailure(underlyingError);
    }

    /**
     * Builds the centred localized prompt lines for the transaction, sets
     * AWAITING_APPLICATION_SELECTION, and lets the shopper choose. The chosen application then
     * goes through the confirmation prompt before the card module continues.
     */
    private void requestApplicationSelection(final List<ApplicationInformation> applications) {
        LocalizationPromptParameters parameters = LocalizationPromptParameters.createFromTransaction(transaction, LocalizationPrompt.APPLICATION_SELECTION).build();
        String[] localizationArray = LocalizationServer.getInstance().getCenteredLocalizationArray(parameters);
        transaction.propagateStateChange(TransactionState.AWAITING_APPLICATION_SELECTION);
        paymentAccessory.getInteractionModule().requestApplicationSelection(applications, localizationArray, new InteractionApplicationSelectionListener() {
            @Override
            public void failure(final Accessory accessory, final List<ApplicationInformation> applications, final MposError mposError) {
                errorTransaction();
            }

            @Override
            public void success(Accessory accessory, List<ApplicationInformation> applications, ApplicationInformation applicationInformation) {
                continueWithSelectedApplication(PaymentQuickChipIccRefundWorkflow.this, applicationInformation);
            }
        });
    }

    /**
     * Package-level static accessors and forwarders. The anonymous listeners and other code in the
     * package use them to reach this workflow's private fields and steps.
     */
    static AbstractPaymentAccessory getPaymentAccessory(PaymentQuickChipIccRefundWorkflow workflow) {
        return workflow.paymentAccessory;
    }

    static PaymentTextDisplayer getPrompter(PaymentQuickChipIccRefundWorkflow workflow) {
        return workflow.prompter;
    }

    static void continueWithSelectedApplication(PaymentQuickChipIccRefundWorkflow workflow, ApplicationInformation applicationInformation) {
        workflow.promptAndContinueWithApplication(applicationInformation);
    }

    static void runOnlineAuthorization(PaymentQuickChipIccRefundWorkflow workflow, DefaultTransaction transaction) {
        workflow.processOnlineAuthorization(transaction);
    }

    /**
     * The list is raw here; it is passed unchecked to requestApplicationSelection.
     */
    static void showApplicationSelection(PaymentQuickChipIccRefundWorkflow workflow, List applications) {
        workflow.requestApplicationSelection(applications);
    }

    static void setRefundTypeOf(PaymentQuickChipIccRefundWorkflow workflow) {
        workflow.setRefundType();
    }

    static void startWorkflowFragmentOf(PaymentQuickChipIccRefundWorkflow workflow) {
        workflow.startWorkflowFragment();
    }

    static void completeRefundOf(PaymentQuickChipIccRefundWorkflow workflow) {
        workflow.completeRefund();
    }

    static void returnPostPaymentOf(PaymentQuickChipIccRefundWorkflow workflow) {
        workflow.returnPostPayment();
    }
}
