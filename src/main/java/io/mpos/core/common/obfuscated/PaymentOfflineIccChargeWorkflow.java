/*
 * Runs a chip or magstripe card payment on the reader in which an offline approval by the terminal
 * is treated as an error. It shows the amount and then starts card processing. Callbacks from the
 * card module may route the payment to fallback, application or DCC selection, an error, a void,
 * or online authorization. The server processor fragment is started only from a terminal decline
 * while the transaction reports it cannot go online. After that, the status decides between
 * signature capture, customer identification, finalizing and voiding. The three overridden return
 * methods first wait for card removal and a completion screen before handing over to the
 * superclass. All steps share the accessory field and the inherited transaction and
 * workflowFragment.
 */
package io.mpos.core.common.obfuscated;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.platform.AbstractImageHelper;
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
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.TransactionFlags;
import io.mpos.shared.workflows.PaymentWorkflowState;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

public class PaymentOfflineIccChargeWorkflow extends PaymentWorkflow {

    /**
     * Reader taken from the transaction once, at construction. handleCardRemovalPrompt is the only
     * method here that allows it to be null; the other steps call into it directly.
     */
    private AbstractPaymentAccessory accessory;
    /**
     * Displayer injected through the constructor parameter named cardRemovalHelper, which drives
     * every screen of this workflow. Each of its calls takes continuation lambdas that move the
     * flow on or fail it. It is distinct from the common displayer objects handed to the
     * superclass.
     */
    private final PaymentTextDisplayer textDisplayer;

    /**
     * The transaction must already carry its accessory, because the constructor reads it straight
     * away. The superclass gets new common displayer helpers of its own.
     */
    @Inject
    public PaymentOfflineIccChargeWorkflow(TransactionProcessor transactionProcessor, Configuration configuration, Locale locale, DefaultTransaction transaction, TransactionWorkflowFactory transactionWorkflowFactory, AbstractImageHelper abstractImageHelper, PaymentTextDisplayer cardRemovalHelper, Profiler profiler) {
        super(transactionProcessor, configuration, locale, transaction, transactionWorkflowFactory, abstractImageHelper, profiler, new PaymentTextDisplayerCommon(), new PaymentTextDisplayerHelperCommon());
        this.accessory = transaction.getAccessory();
        this.textDisplayer = cardRemovalHelper;
    }

    // Workflow

    @Override
    protected void internalStart() {
        this.toString();
        // Cancels any pending timed return to the idle screen before the payment prompts appear.
        // Customer verification is then reset to NONE, so only a later online authorization sets
        // it.
        this.accessory.getDisplayModule().cancelDisplayIdleScreenAfterTimeout();
        ((DefaultPaymentDetails) this.transaction.getPaymentDetails()).setCustomerVerificationDetailed(PaymentDetailsCustomerVerificationDetailed.NONE);
        beginExecution();
    }

    /**
     * Sets AWAITING_EXECUTION before the amount is shown. The displayer then calls
     * startOfflineIccTransaction when the screen succeeds, or errorTransaction when it fails.
     */
    private void beginExecution() {
        transaction.propagateStateChange(TransactionState.AWAITING_EXECUTION);
        textDisplayer.displayExecution(accessory, transaction.getType(),
                this::startOfflineIccTransaction,
                transaction.getAmount(),
                transaction.getCurrency(),
                this::errorTransaction);
    }

    @Override
    public void returnApproved() {
        // Approval is deferred: first the card-removal handling, then the completion screen, and
        // only then super.returnApproved through returnApprovedNow.
        handleCardRemovalPrompt((accessory, v) -> PaymentOfflineIccChargeWorkflow.this.approveAfterAccessory(accessory, v));
    }

    /**
     * Ignores both of its parameters and always uses the accessory field. AWAITING_COMPLETION is
     * set before the completion screen is shown.
     */
    private void approveAfterAccessory(final Accessory accessory, final Void v) {
        this.transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
        textDisplayer.displayCompletion(this.accessory, this.transaction, () -> PaymentOfflineIccChargeWorkflow.this.returnApprovedNow());
    }

    private void returnApprovedNow() {
        super.returnApproved();
    }

    @Override
    public void returnAbortSuccess() {
        handleCardRemovalPrompt((accessory, v) -> PaymentOfflineIccChargeWorkflow.this.abortAfterAccessory(accessory, v));
    }

    @Override
    public void returnFailure(MposError e) {
        handleCardRemovalPrompt((accessory, v) -> PaymentOfflineIccChargeWorkflow.this.failAfterCompletion(e, accessory, v));
    }

    /**
     * The listener runs once the card is gone. If nothing has to be removed, it runs at once with
     * a null second argument.
     */
    private void handleCardRemovalPrompt(final GenericOperationSuccessListener<Accessory, Void> listener) {
        // The condition comes down to two cases: there is no reader, or the reader reports no
        // card. In both branches the listener is called synchronously with the current accessory,
        // which may be null.
        if (accessory == null || (accessory != null && !accessory.isCardPresent())) {
            // Card not present.
            if (accessory != null) {
                // Card reader was present.
                listener.onOperationSuccess(accessory, null);
            } else {
                // No card reader: treat it as card removed.
                listener.onOperationSuccess(accessory, null);
            }
            return;
        }
        // The superclass chooses the prompt kind. For each of the three handled kinds, a
        // successful display leads to detectCardRemovalThen.
        final LocalizationPrompt cardRemovalPrompt = this.getCardRemovalPrompt(true);
        // AWAITING_CARD_REMOVAL is set before any prompt, so listeners see the state even while
        // the display is still starting.
        this.transaction.propagateStateChange(TransactionState.AWAITING_CARD_REMOVAL);
        switch (cardRemovalPrompt) {
            case REMOVE_CARD_WITH_STATUS: {
                // A display failure calls returnFailure, which comes back into this method. The
                // removal prompt is therefore shown again, this time for the failure.
                this.textDisplayer.displayCardRemovalWithStatus(this.accessory, this.transaction, () -> PaymentOfflineIccChargeWorkflow.this.retryCardRemoval(listener), (TransactionStatusDetailsCodes, mposError) -> PaymentOfflineIccChargeWorkflow.this.returnFailureForRemovalStatus(TransactionStatusDetailsCodes, mposError));
                break;
            }
            case REMOVE_CARD: {
                this.textDisplayer.displayCardRemoval(this.accessory, this.transaction, () -> PaymentOfflineIccChargeWorkflow.this.continueAfterRemovalPrompt(listener), (TransactionStatusDetailsCodes, mposError) -> PaymentOfflineIccChargeWorkflow.this.returnFailureWithCode(TransactionStatusDetailsCodes, mposError));
                break;
            }
            case COMPLETED_WITH_STATUS: {
                this.textDisplayer.displayCompletedWithStatus(this.accessory, this.transaction, () -> PaymentOfflineIccChargeWorkflow.this.completeCardRemoval(listener), (TransactionStatusDetailsCodes, mposError2) -> PaymentOfflineIccChargeWorkflow.this.returnFailureForRemoval(TransactionStatusDetailsCodes, mposError2));
                break;
            }
            default:
                break;
        }
    }

    /**
     * This wrapper and the next two are identical. Each hands the same listener to
     * detectCardRemovalThen.
     */
    private void continueAfterRemovalPrompt(final GenericOperationSuccessListener<Accessory, Void> listener) {
        this.detectCardRemovalThen(listener);
    }

    private void retryCardRemoval(final GenericOperationSuccessListener<Accessory, Void> listener) {
        this.detectCardRemovalThen(listener);
    }

    private void completeCardRemoval(final GenericOperationSuccessListener<Accessory, Void> listener) {
        this.detectCardRemovalThen(listener);
    }

    /**
     * The status code is dropped here and in the next two methods, so only the MposError is
     * forwarded to returnFailure.
     */
    private void returnFailureForRemoval(final TransactionStatusDetailsCodes TransactionStatusDetailsCodes, final MposError mposError) {
        returnFailure(mposError);
    }

    private void returnFailureForRemovalStatus(final TransactionStatusDetailsCodes TransactionStatusDetailsCodes, final MposError mposError) {
        returnFailure(mposError);
    }

    private void returnFailureWithCode(final TransactionStatusDetailsCodes TransactionStatusDetailsCodes, final MposError mposError) {
        returnFailure(mposError);
    }

    /**
     * Asks the card module to watch for removal, passing true as the second argument. Success
     * passes the reporting accessory on to the listener. Failure goes through returnFailure, which
     * runs the removal prompt again. A cancel calls nothing.
     */
    private void detectCardRemovalThen(final GenericOperationSuccessListener<Accessory, Void> listener) {
        this.accessory.getCardProcessingModule().detectCardRemoval(new CardProcessingRemoveCardListener() {
            @Override
            public void success(final PaymentAccessory paymentAccessory) {
                listener.onOperationSuccess(paymentAccessory, null);
            }

            @Override
            public void cancel(final PaymentAccessory paymentAccessory, final AbstractCardProcessingModule.CancelReason cancelReason) {
            }

            @Override
            public void failure(final PaymentAccessory paymentAccessory, final MposError mposError) {
                PaymentOfflineIccChargeWorkflow.this.returnFailure(mposError);
            }
        }, true);
    }

    /**
     * Keeps the original error through the removal and completion screens, then hands it to
     * super.returnFailure.
     */
    private void failAfterCompletion(final MposError mposError, final Accessory accessory, final Void v) {
        this.transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
        textDisplayer.displayCompletion(this.accessory, this.transaction, () -> PaymentOfflineIccChargeWorkflow.this.returnFailureNow(mposError));
    }

    private void returnFailureNow(final MposError mposError) {
        super.returnFailure(mposError);
    }

    // Transaction processing

    private CardProcessingStartTransactionListener createCardProcessingListener(final AbstractCardProcessingModule.ActiveInterface activeInterface) {
        // Every outcome callback first ends or reports the on-device measurement, then maps the
        // outcome to a workflow step. The activeInterface argument is not read.
        return new CardProcessingStartTransactionListener() {
            @Override
            public void identified(final PaymentAccessory paymentAccessory, final DefaultTransaction transaction) {
                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "card not supported", transaction);
                // A card identified as unsupported leaves this workflow through the inherited
                // fallback path with CARD_NOT_SUPPORTED.
                PaymentOfflineIccChargeWorkflow.this.returnFallback(FallbackReason.CARD_NOT_SUPPORTED);
            }

            @Override
            public void cancel(final PaymentAccessory paymentAccessory, final DefaultTransaction transaction, final AbstractCardProcessingModule.CancelReason cancelReason) {
                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "cancel", PaymentOfflineIccChargeWorkflow.this.transaction);
                // Cancel and failure both copy the card's AAC data into the receipt details before
                // the transaction ends.
                PaymentIccHelper.applyIccReceiptDetails(new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails()).getDataAac(), transaction);
                PaymentOfflineIccChargeWorkflow.this.handleCancelReason(cancelReason);
            }

            @Override
            public void failure(final PaymentAccessory paymentAccessory, final DefaultTransaction transaction, final MposError mposError) {
                ProcessingOnDeviceMeasurement.reportEndWithError(getProfiler(), "failed", transaction);
                PaymentIccHelper.applyIccReceiptDetails(new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails()).getDataAac(), transaction);
                // The status code defaults to ERROR_TERMINAL_ERROR. Only an error of type
                // ACCESSORY_BATTERY_LOW becomes ERROR_TERMINAL_BATTERY_LOW; for example, any other
                // accessory error still ends as ERROR_TERMINAL_ERROR.
                TransactionStatusDetailsCodes errorTypeForOfflineFailure = TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR;
                if (mposError.getErrorType() == ErrorType.ACCESSORY_BATTERY_LOW) { errorTypeForOfflineFailure = TransactionStatusDetailsCodes.ERROR_TERMINAL_BATTERY_LOW; }
                PaymentOfflineIccChargeWorkflow.this.errorTransaction(errorTypeForOfflineFailure, mposError);
            }

            @Override
            public void pinUpdate(final PaymentAccessory paymentAccessory, final DefaultTransaction transaction, final PinInformation pinInformation, final String[] array) {
                textDisplayer.displayPinUpdate(paymentAccessory, pinInformation);
            }

            @Override
            public void declined(final PaymentAccessory paymentAccessory, final DefaultTransaction transaction) {
                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "declined by terminal or card, current status: " + transaction.getStatusDetails());
                // If the outer transaction reports it is unable to go online, a decline starts the
                // processor fragment, and no AAC data is recorded at this point.
                if (PaymentOfflineIccChargeWorkflow.this.transaction.isUnableToGoOnline()) {
                    PaymentOfflineIccChargeWorkflow.this.startPaymentFragment();
                    return;
                }
                // Reads the AAC from the callback's transaction but writes the receipt details to
                // the outer transaction, then voids with the first generate AC decline code.
                PaymentIccHelper.applyIccReceiptDetails(new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails()).getDataAac(), PaymentOfflineIccChargeWorkflow.this.transaction);
                PaymentOfflineIccChargeWorkflow.this.voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED_1ST_GEN_AC);
            }

            @Override
            public void approved(final PaymentAccessory paymentAccessory, final DefaultTransaction transaction) {
                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "approved", PaymentOfflineIccChargeWorkflow.this.transaction);
                // An offline approval by the terminal is treated as an error in this workflow
                PaymentIccHelper.applyIccReceiptDetails(new PaymentDetailsIccWrapper(PaymentOfflineIccChargeWorkflow.this.transaction.getPaymentDetails()).getDataTc(), PaymentOfflineIccChargeWorkflow.this.transaction);
                final ErrorType misc = ErrorType.ACCESSORY_ERROR;
                final PaymentOfflineIccChargeWorkflow paymentOfflineIccChargeWorkflow = PaymentOfflineIccChargeWorkflow.this;
                final DefaultMposError defaultMposError = new DefaultMposError(misc, "Transaction was incorrectly approved by the terminal");
                paymentOfflineIccChargeWorkflow.errorTransaction(TransactionStatusDetailsCodes.ERROR_APPROVED_OFFLINE, defaultMposError);
            }

            @Override
            public void emvError(final PaymentAccessory paymentAccessory, final DefaultTransaction transaction, final AbstractCardProcessingModule.EmvErrorType emvErrorType, final AbstractCardProcessingModule.FallbackStatus fallbackStatus) {
                // The measurement message is built from the EMV error and fallback status. The
                // same pair then decides the inherited handling.
                ProcessingOnDeviceMeasurement.reportEndWithError(getProfiler(), ProcessingOnDeviceMeasurement.informationFromEmvError(transaction, emvErrorType, fallbackStatus));
                PaymentOfflineIccChargeWorkflow.this.handleEmvError(emvErrorType, fallbackStatus);
            }

            @Override
            public void alternativeCard(final PaymentAccessory paymentAccessory, final DefaultTransaction transaction, final AbstractCardProcessingModule.CardType cardType, final MagstripeInformation magstripeInformation, final boolean b) {
                // An alternative card only ends the measurement; no step follows from this
                // callback.
                ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "alternative card", transaction);
            }

            @Override
            public boolean dccSelection(PaymentAccessory paymentAccessory, DefaultTransaction transaction) {
                // Hands DCC handling to the superclass and always returns true.
                PaymentOfflineIccChargeWorkflow.this.handleIccWorkflowDccRequestAndContinue(paymentAccessory);
                return true;
            }

            @Override
            public void appSelection(final PaymentAccessory paymentAccessory, final DefaultTransaction transaction, final List<ApplicationInformation> list) {
                // The list of applications from the card goes to the interaction module as a
                // selection prompt.
                PaymentOfflineIccChargeWorkflow.this.requestApplicationSelection(list);
            }

            @Override
            public boolean continueAfterIdentification(final PaymentAccessory paymentAccessory, final DefaultTransaction transactionListener) {
                // Processing continues only if the configured processing options allow this
                // scheme, source and transaction type.
                return getConfiguration().getProcessingOptionsContainer().isTransactionAllowed(transactionListener.getPaymentDetails().getScheme(), transactionListener.getPaymentDetails().getSource(), transactionListener.getType());
            }

            @Override
            public void switchToShopperLanguage(List<Locale> list, List<Locale> list2, Runnable runnable) {
                // Uses the accessory field, not an accessory passed with the callback.
                performShopperLanguageSwitch(list, list2, accessory, runnable);
            }

            @Override
            public void manualApplicationSelection(PaymentAccessory paymentAccessory, DefaultTransaction transactionListener) { }

            @Override
            public void accountSelection() {
                // An account selection request ends the transaction with an error.
                PaymentOfflineIccChargeWorkflow.this.errorTransaction();
            }

            @Override
            public void onlineAuthorization(final PaymentAccessory paymentAccessory, final DefaultTransaction transactionListener) {
                // An online authorization request from the card module is handed to
                // handleOnlineAuthorization.
                PaymentOfflineIccChargeWorkflow.this.handleOnlineAuthorization(transactionListener);
            }
        };
    }

    private void selectApplication(final ApplicationInformation applicationInformation) {
        // Confirms the chosen application on screen before resuming processing. A display failure
        // ends the transaction without using the error.
        textDisplayer.displayApplicationSelected(this.accessory, () -> PaymentOfflineIccChargeWorkflow.this.continueWithApplication(applicationInformation), (accessory, mposError) -> PaymentOfflineIccChargeWorkflow.this.failAfterAccessory((Accessory) accessory, (MposError) mposError));
    }

    private void continueWithApplication(final ApplicationInformation applicationInformation) {
        this.continueWithAppSelection(applicationInformation);
    }

    private void failAfterAccessory(final Accessory accessory, final MposError mposError) {
        this.errorTransaction();
    }

    private void failAfterPaymentAccessory(final PaymentAccessory paymentAccessory, final MposError mposError) {
        this.errorTransaction();
    }

    private void continueWithAppSelection(final ApplicationInformation applicationInformation) {
        // Resumes processing with the chosen application. The success callback goes to
        // onTransactionEvent, which does nothing; the failure callback ends the transaction with
        // errorTransaction.
        this.accessory.getCardProcessingModule().continueTransactionWithAppSelection(this.transaction, applicationInformation, GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener((accessory, transaction) -> onTransactionEvent(accessory, transaction), (accessory, mposError) -> PaymentOfflineIccChargeWorkflow.this.failAfterPaymentAccessory(accessory, mposError)));
    }

    /**
     * Same sequence as approval: set AWAITING_COMPLETION, show the completion screen, then call
     * the superclass abort return.
     */
    private void abortAfterAccessory(final Accessory accessory, final Void v) {
        this.transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
        textDisplayer.displayCompletion(this.accessory, this.transaction, () -> PaymentOfflineIccChargeWorkflow.this.returnAbortSuccessNow());
    }

    private void returnAbortSuccessNow() {
        super.returnAbortSuccess();
    }

    /**
     * The measurement begins here and ends in whichever listener callback finishes processing. The
     * card module is asked for both the ICC and MAGSTRIPE interfaces, and a new listener is built
     * for each interface it activates.
     */
    private void startOfflineIccTransaction() {
        ProcessingOnDeviceMeasurement.reportBegin(getProfiler(), "PaymentOfflineIccChargeWorkflow");

        this.accessory.getCardProcessingModule().startTransaction(
                transaction,
                pinBypassAllowed(),
                getAidEvaluator(),
                getBehaviors(),
                EnumSet.of(AbstractCardProcessingModule.ActiveInterface.ICC, AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE),
                activeInterface -> createCardProcessingListener(activeInterface));
    }

    /**
     * Sets the IN_PAYMENT state and replaces workflowFragment with a processor fragment. Both
     * onStarted and onFinished route by status. A cancel voids the transaction, and a processor
     * failure becomes ERROR_SERVER_UNAVAILABLE.
     */
    private void startPaymentFragment() {
        updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);
        workflowFragment = this.fragmentFactory.createProcessorWorkflow(this.transaction, this, this.transactionProcessor, new DefaultPaymentListener() {
            @Override
            public void onStarted() {
                routeByStatus();
            }

            @Override
            public void onFinished() {
                routeByStatus();
            }

            @Override
            public void onCancelled() {
                voidTransactionWithLog();
            }

            @Override
            public void onTransactionUpdated(DefaultTransaction initialTransaction, DefaultTransaction updatedTransaction) {

            }

            @Override
            public void onFailed(MposError mposError) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_UNAVAILABLE, mposError);
            }

            @Override
            public void onUnhandledFailure(MposError mposError) {
                errorTransaction(mposError);
            }
        });
        workflowFragment.start();
    }

    /**
     * PENDING leads to signature handling, and APPROVED or ACCEPTED leads to approval. Every other
     * status, for example DECLINED, records the AAC data and voids.
     */
    private void routeByStatus() {
        if (transaction.getStatus() == TransactionStatus.PENDING) {
            handlePendingSignature();
        } else if (transaction.getStatus() == TransactionStatus.APPROVED || transaction.getStatus() == TransactionStatus.ACCEPTED) {
            returnApprovedPostPayment();
        } else {
            voidTransactionWithLog();
        }
    }

    private void voidTransactionWithLog() {
        PaymentIccHelper.applyIccReceiptDetails(new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails()).getDataAac(), transaction);
        voidTransaction();
    }

    /**
     * Goes through the overridden returnApproved, so the card-removal and completion screens still
     * come before the superclass approval.
     */
    private void returnApprovedPostPayment() {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);
        returnApproved();
    }

    /**
     * The server-based CVM requirement is applied before requiresSignature reads the payment
     * details. When no signature is needed, the flow goes straight to identification or
     * finalizing.
     */
    private void handlePendingSignature() {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);

        applyServerBasedCvmRequirement();

        if (!((DefaultPaymentDetails) transaction.getPaymentDetails()).requiresSignature()) {
            handlePostPaymentVerification();

            return;
        }

        // The signature fragment replaces workflowFragment and reports whether the merchant
        // confirmed. An unhandled failure stores the error on the transaction before ending it.
        workflowFragment = this.fragmentFactory.createSignatureFlow(transaction, this, abstractImageHelper, isConfirmed -> {
            handleSignatureConfirmation(isConfirmed);
        }, new DefaultPaymentListener() {
            @Override
            public void onUnhandledFailure(MposError mposError) {
                transaction.setError(mposError);
                errorTransaction();

            }
        });
        workflowFragment.start();
    }

    /**
     * A refused signature aborts the transaction with ABORTED_MERCHANT_ABORTED and a
     * TRANSACTION_ABORTED error.
     */
    private void handleSignatureConfirmation(boolean confirmed) {
        if (confirmed) {
            handlePostPaymentVerification();
        } else {
            transaction.setError(new DefaultMposError(ErrorType.TRANSACTION_ABORTED, "transaction aborted by merchant"));
            abortTransaction(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
        }
    }

    /**
     * Setting POST_PAYMENT again leaves the state unchanged when this is reached from
     * handlePendingSignature. Without required identification, the flow finalizes at once.
     */
    private void handlePostPaymentVerification() {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);

        if (!PaymentIccHelper.requiresCustomerIdentification(this.transaction)) {
            super.step6_finalize();
            return;
        }

        workflowFragment = this.fragmentFactory.createIdentificationFlow(transaction, this, isIdentified -> {
            handleIdentificationResult(isIdentified);
        }, new DefaultPaymentListener() {
            @Override
            public void onUnhandledFailure(MposError mposError) {
                transaction.setError(mposError);
                errorTransaction();
            }
        });
        workflowFragment.start();
    }

    /**
     * As with the signature, a failed identification aborts the transaction as merchant-aborted,
     * with its own message.
     */
    private void handleIdentificationResult(boolean identified) {
        if (identified) {
            super.step6_finalize();
        } else {
            transaction.setError(new DefaultMposError(ErrorType.TRANSACTION_ABORTED, "transaction aborted by merchant during identification stage"));
            abortTransaction(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
        }
    }

    /**
     * The prompt lines are localized and centered for the current transaction.
     * AWAITING_APPLICATION_SELECTION is set before the reader asks the customer to choose.
     */
    private void requestApplicationSelection(final List<ApplicationInformation> list) {
        final LocalizationPromptParameters build = LocalizationPromptParameters.createFromTransaction(this.transaction, LocalizationPrompt.APPLICATION_SELECTION).build();
        final String[] centeredLocalizationArray = LocalizationServer.getInstance().getCenteredLocalizationArray(build);
        this.transaction.propagateStateChange(TransactionState.AWAITING_APPLICATION_SELECTION);
        this.accessory.getInteractionModule().requestApplicationSelection(list, centeredLocalizationArray, new InteractionApplicationSelectionListener() {
            @Override
            public void success(final Accessory accessory, final List<ApplicationInformation> list, final ApplicationInformation applicationInformation) {
                selectApplication(applicationInformation);
            }

            @Override
            public void failure(final Accessory accessory, final List<ApplicationInformation> list, final MposError mposError) {
                errorTransaction();
            }
        });
    }

    /**
     * Marks the approval type as ONLINE and records the ARQC data from the callback's transaction.
     * Customer verification is computed from the outer transaction. Bypassed verification methods
     * are copied across, and execution is then handed to the superclass with false.
     */
    private void handleOnlineAuthorization(final DefaultTransaction transaction) {
        this.transaction.setApprovalType(TransactionFlags.ApprovalType.ONLINE);
        ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "online auth", this.transaction);
        PaymentIccHelper.applyIccReceiptDetails(new PaymentDetailsIccWrapper((DefaultPaymentDetails) transaction.getPaymentDetails()).getDataArqc(), transaction);
        final PaymentDetailsCustomerVerificationDetailed customerVerificationDetailed = PaymentDetailsCustomerVerificationHelper.getCustomerVerificationDetailed(this.transaction);
        ((DefaultPaymentDetails) this.transaction.getPaymentDetails()).setCustomerVerificationDetailed(customerVerificationDetailed);

        ((DefaultPaymentDetails) this.transaction.getPaymentDetails()).addBypassedVerificationMethods(((DefaultPaymentDetails) transaction.getPaymentDetails()).getBypassedVerificationMethods());
        this.executeOnAccessory(false);
    }

    private static void onTransactionEvent(final PaymentAccessory paymentAccessory, final DefaultTransaction transaction) {
    }
}
