/*
 * Runs a contactless card payment on a payment accessory. internalStart clears the
 * contactlessCardPresented flag and shows a present-card prompt, and startTransaction then hands
 * the transaction to the accessory's card processing module, whose listener callbacks pick the
 * next step. An online authorization goes through an OnlineAuthorizationFragment and then an
 * AccessoryExecutionFragment. An in-terminal approval leads to the signature step, the approved
 * display or an error, depending on the transaction status. Declines, EMV errors and alternative
 * cards end in a void, an error or a returnFallback with a CardPresentState. The workflowFragment
 * field holds whichever fragment was started last.
 */
package io.mpos.shared.workflows;

import bolts.Task;

import io.mpos.accessories.Accessory;
import io.mpos.accessories.payment.PaymentAccessory;
import io.mpos.errors.ErrorType;
import io.mpos.errors.MposError;
import io.mpos.internal.processor.TransactionProcessor;
import io.mpos.internal.workflow.fragments.AccessoryExecutionFragment;
import io.mpos.internal.workflow.fragments.OnlineAuthorizationFragment;
import io.mpos.internal.workflow.fragments.TransactionProcessorAdapter;
import io.mpos.internal.workflow.fragments.WorkflowFragmentFactory;
import io.mpos.internal.workflow.listeners.WorkflowFragmentListener;
import io.mpos.internal.workflow.payment.AbstractPaymentWorkflow;
import io.mpos.internal.workflow.payment.EmvDataHelper;
import io.mpos.internal.workflow.payment.PaymentWorkflowHelper;
import io.mpos.internal.workflow.payment.display.PaymentTextDisplayerHelper;
import io.mpos.internal.workflow.state.CardPresentState;
import io.mpos.internal.workflow.util.ActiveInterfaceFilter;
import io.mpos.paymentdetails.ApplicationInformation;
import io.mpos.paymentdetails.PaymentDetailsScheme;
import io.mpos.paymentdetails.PaymentDetailsSource;
import io.mpos.paymentdetails.PinInformation;
import io.mpos.platform.AbstractImageHelper;
import io.mpos.shared.accessories.PaymentAccessoryRequirement;
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement;
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule;
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener;
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener;
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory;
import io.mpos.shared.errors.DefaultMposError;
import io.mpos.shared.helper.Log;
import io.mpos.shared.helper.Profiler;
import io.mpos.shared.localization.LocalizationPrompt;
import io.mpos.shared.paymentdetails.DefaultPaymentDetails;
import io.mpos.shared.paymentdetails.MagstripeInformation;
import io.mpos.shared.paymentdetails.PaymentDetailsFallbackReason;
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper;
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer;
import io.mpos.shared.provider.CardHelper;
import io.mpos.shared.provider.ProcessingOptionsContainer;
import io.mpos.shared.provider.configuration.Configuration;
import io.mpos.shared.transactions.CurrencyWrapper;
import io.mpos.shared.transactions.DefaultTransaction;
import io.mpos.shared.transactions.TransactionFlags;
import io.mpos.transactions.TransactionState;
import io.mpos.transactions.TransactionStatus;
import io.mpos.transactions.TransactionStatusDetailsCodes;

import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

/**
 * <p>
 * The contactless charge workflow describes a complete chain of consequentially executed workflow fragments which are executed
 * one by one until the workflow finishes or runs into an error.
 * </p>
 *
 * <p>
 * It is working upon a {@link DefaultTransaction} object which will be given over to each workflow fragment and should describe the current
 * state of the payment.
 * </p>
 */
public class PaymentNfcChargeWorkflow extends AbstractPaymentWorkflow {

    /**
     * Tag passed to every Log call in this class, so all workflow callback traces share one label.
     */
    private static final String TAG = "PaymentNfcChargeWorkflow";

    // set once the contactless card has been processed by the accessory
    private boolean contactlessCardPresented;

    /**
     * Delay in milliseconds that the emvError callback sleeps on a background task before calling
     * handleEmvError: 2000 ms, so the fallback decision comes about two seconds after the EMV
     * error is reported.
     */
    private static final long FALLBACK_TIMEOUT = 2000;


    /**
     * generating a new contactless charge payment
     */
    public PaymentNfcChargeWorkflow(TransactionProcessor transactionProcessor,
                                    Configuration configuration,
                                    Locale currentLanguage,
                                    DefaultTransaction transaction,
                                    WorkflowFragmentFactory fragmentFactory,
                                    AbstractImageHelper abstractImageHelper,
                                    Profiler profiler,
                                    PaymentTextDisplayerHelper paymentTextDisplayerHelper) {
        // A new PaymentWorkflowHelper is built here for the superclass; step3_1_execute builds a
        // separate one for each OnlineAuthorizationFragment it creates.
        super(transactionProcessor,
                configuration,
                currentLanguage,
                transaction,
                fragmentFactory,
                abstractImageHelper,
                profiler,
                paymentTextDisplayerHelper,
                new PaymentWorkflowHelper());
    }


    //------------------------------------------------------------------------------------------------------------------------
    // Step 2: Display & Start Transaction
    //------------------------------------------------------------------------------------------------------------------------
    private void displayPresentCard() {
        // The AWAITING_CARD state is propagated before either prompt branch runs, so it always
        // comes before startTransaction and any card module callback.
        transaction.propagateStateChange(TransactionState.AWAITING_CARD);

        // Assumes the transaction's accessory is an AbstractPaymentAccessory; any other accessory
        // type fails here with a ClassCastException before a prompt is shown.
        AbstractPaymentAccessory wrapper = (AbstractPaymentAccessory)transaction.getAccessory();

        // Accessories with the NO_NFC_START_DISPLAY requirement get the prompt and the NFC start
        // together; all other accessories start only after the prompt reports success.
        if (wrapper.getPaymentAccessoryRequirements().contains(PaymentAccessoryRequirement.NO_NFC_START_DISPLAY)) {

            // Display prompt without waiting for it, go straight to start transaction
            paymentTextDisplayerHelper.displayPrompt(wrapper,
                    LocalizationPrompt.PRESENT_CARD,
                    null,
                    this.transaction.getType(),
                    createAmountString());

            // Called straight after displayPrompt without waiting for its result, so in this
            // branch the prompt's outcome never stops the card transaction from starting.
            startTransaction();

        } else {

            // Display prompt, and upon success, go to start transaction
            paymentTextDisplayerHelper.displayPromptWithListener(wrapper,
                    new GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt>() {

                        @Override
                        public void onOperationSuccess(Accessory accessory, LocalizationPrompt arguments) {
                            // The NFC transaction starts only once the accessory confirms the
                            // PRESENT_CARD prompt was shown.
                            startTransaction();
                        }

                        @Override
                        public void onOperationFailure(Accessory accessory, MposError error) {
                            // If the prompt fails, the card module is never started and the
                            // transaction ends with ERROR_TERMINAL_ERROR.
                            errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error);
                        }

                    }, LocalizationPrompt.PRESENT_CARD, createAmountString());
        }


    }

    /**
     * Starts the NFC transaction on the accessory.
     * <p>
     */
    private void startTransaction() {

        // The same ProcessingOptionsContainer supplies both the interface filter below and the
        // accessory behaviors passed to startNFCTransaction, so both read one configuration
        // snapshot.
        ProcessingOptionsContainer processingOptionsContainer = getConfiguration().getProcessingOptionsContainer();

        // Determine the active interfaces for the transaction
        EnumSet<AbstractCardProcessingModule.ActiveInterface> interfaces = ActiveInterfaceFilter.filter(processingOptionsContainer,
                EnumSet.of(AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE, AbstractCardProcessingModule.ActiveInterface.ICC));

        // Report "processing on device" start
        ProcessingOnDeviceMeasurement.reportBegin(getProfiler());

        // Same cast as in displayPresentCard; the card processing module taken from it receives
        // the listener below, and every branch of the workflow continues from that listener's
        // callbacks.
        AbstractPaymentAccessory wrapper = (AbstractPaymentAccessory)this.transaction.getAccessory();

        // Call cardmodule and insert cardmodulelistener for payment processing
        wrapper.getCardProcessingModule().startNFCTransaction(transaction,
                processingOptionsContainer.getAccessoryBehaviors(),
                interfaces,
                new CardProcessingStartTransactionListener() {
                    @Override
                    public void identified(PaymentAccessory sourceAccessory, DefaultTransaction transaction) {
                        // Each callback logs its name first so the order in which the card module
                        // calls back can be traced.
                        Log.t(TAG, "Workflow!identified");

                        ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "card not supported");

                        // Reaching identified is handled as an unsupported card: the processing
                        // measurement is closed with "card not supported" and the workflow falls
                        // back with CARD_NOT_SUPPORTED.
                        returnFallback(CardPresentState.CARD_NOT_SUPPORTED);
                    }

                    @Override
                    public void manualApplicationSelection(PaymentAccessory sourceAccessory, DefaultTransaction transaction) {
                        // Mark manual application selection and wait for an ICC card

                        ((DefaultPaymentDetails) transaction.getPaymentDetails()).setManualApplicationSelection(true);
                        // The transaction used here is the callback parameter, which shadows the
                        // workflow field; after flagging manual application selection the workflow
                        // falls back to wait for a chip-only card.
                        returnFallback(CardPresentState.WAITING_FOR_CARD_ICC_ONLY);
                    }

                    @Override
                    public void cancel(PaymentAccessory sourceAccessory, DefaultTransaction defaultTransaction, AbstractCardProcessingModule.CancelReason cancelReason) {
                        Log.t(TAG, "Workflow!cancel");

                        ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "cancel");

                        // Closes the measurement first, then records the AAC cryptogram and maps
                        // the cancel reason in handleStartTransactionCancel.
                        handleStartTransactionCancel(defaultTransaction, cancelReason);
                    }

                    @Override
                    public void approved(PaymentAccessory sourceAccessory, DefaultTransaction defaultTransaction) {
                        Log.t(TAG, "Workflow!approved");

                        ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "approved");

                        // Both in-terminal approval paths set contactlessCardPresented before
                        // deciding between the online and offline handling.
                        inTerminalApproved();
                    }

                    @Override
                    public void onlineAuthorization(PaymentAccessory sourceAccessory, DefaultTransaction defaultTransaction) {
                        Log.t(TAG, "Workflow!onlineAuthorization");

                        ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "online auth");

                        // Hands over to inTerminalOnlineAuthorization, which records the ARQC and
                        // handles DCC before any host call is made.
                        inTerminalOnlineAuthorization();
                    }

                    @Override
                    public void declined(PaymentAccessory sourceAccessory, DefaultTransaction defaultTransaction) {
                        Log.t(TAG, "Workflow!declined");

                        ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "declined");

                        // inTerminalDecline chooses a restart, a void or a fallback from the
                        // approval type and transaction generation.
                        inTerminalDecline();
                    }

                    @Override
                    public void failure(PaymentAccessory sourceAccessory, DefaultTransaction defaultTransaction, MposError mposError) {
                        Log.t(TAG, "Workflow!failure");

                        ProcessingOnDeviceMeasurement.reportEndWithError(getProfiler(), "failed", defaultTransaction);

                        // Passes the callback's own transaction, not the workflow field, so
                        // inTerminalFailure reads status and payment details from the object the
                        // card module reported.
                        inTerminalFailure(defaultTransaction, mposError);
                    }

                    @Override
                    public void emvError(PaymentAccessory sourceAccessory, final DefaultTransaction defaultTransaction, final AbstractCardProcessingModule.EmvErrorType errorType, final AbstractCardProcessingModule.FallbackStatus fallbackStatus) {
                        Log.t(TAG, "Workflow!emvError");

                        // The measurement is closed at once, before the delayed handling below, so
                        // its timing does not include the fallback wait.
                        ProcessingOnDeviceMeasurement.reportEndWithError(getProfiler(), ProcessingOnDeviceMeasurement.informationFromEmvError(defaultTransaction, errorType, fallbackStatus));

                        // The callback returns immediately; handleEmvError then runs on a bolts
                        // background thread after the sleep, not on the thread that delivered
                        // emvError.
                        Task.callInBackground(() -> {
                            // wait before handling the error in the background
                            Thread.sleep(FALLBACK_TIMEOUT);
                            // Runs after FALLBACK_TIMEOUT, for example 2000 ms after the error is
                            // reported; if the sleep is interrupted, the exception ends the task
                            // and handleEmvError is not called.
                            handleEmvError(errorType, fallbackStatus);
                            return null;
                        });
                    }

                    @Override
                    public void appSelection(PaymentAccessory sourceAccessory, DefaultTransaction defaultTransaction, List<ApplicationInformation> applicationsToSelectFrom) {
                        // Only logs; no application is chosen from applicationsToSelectFrom in
                        // this workflow.
                        Log.t(TAG, "Workflow!appSelection");
                    }

                    @Override
                    public boolean dccSelection(PaymentAccessory sourceAccessory, DefaultTransaction defaultTransaction) {
                        Log.t(TAG, "Workflow!dccSelection");
                        // Always returns false, so no DCC selection is made at this point; DCC is
                        // handled later through handleDcc in the online authorization path.
                        return false;
                    }

                    @Override
                    public void pinUpdate(PaymentAccessory sourceAccessory, DefaultTransaction defaultTransaction, PinInformation pinInformation, String[] rawData) {
                        Log.t(TAG, "Workflow!pinUpdate");
                        // Updates the transaction state and shows the PIN information on the
                        // accessory that raised the update.
                        handleStartTransactionPinUpdate(sourceAccessory, defaultTransaction, pinInformation);
                    }

                    @Override
                    public void alternativeCard(PaymentAccessory sourceAccessory,
                                                DefaultTransaction defaultTransaction,
                                                AbstractCardProcessingModule.CardType cardType,
                                                MagstripeInformation magstripeInformation,
                                                boolean isFallback) {
                        Log.t(TAG, "Workflow!alternativeCard");

                        ProcessingOnDeviceMeasurement.reportEnd(getProfiler(), "alternative card");

                        // Closes the measurement, then lets alternativeCardPresented decide by
                        // card type, unless a contactless card has already been processed.
                        alternativeCardPresented(cardType, magstripeInformation, isFallback);
                    }

                    @Override
                    public boolean continueAfterIdentification(PaymentAccessory sourceAccessory, DefaultTransaction defaultTransaction) {
                        Log.t(TAG, "Workflow!continueAfterIdentification");

                        // The card module continues only when the identified scheme and source
                        // pair is allowed by the processing options; false stops processing of
                        // that card.
                        return getConfiguration().getProcessingOptionsContainer()
                                .isSchemeAllowed(defaultTransaction.getPaymentDetails().getScheme(),
                                        defaultTransaction.getPaymentDetails().getSource());
                    }

                    @Override
                    public void switchToShopperLanguage(List<Locale> firmwareLanguages, List<Locale> defaultProfileLanguages, Runnable completionHandler) {
                        // switchToShopperLanguage has no transaction parameter, so this refers to
                        // the workflow field's accessory.
                        performShopperLanguageSwitch(firmwareLanguages, defaultProfileLanguages, transaction.getAccessory(), completionHandler);
                    }
                });
    }

    /**
     * Records the AAC cryptogram from the cancelled transaction's ICC data before handing the
     * cancel reason to handleCancelReason.
     */
    private void handleStartTransactionCancel(DefaultTransaction defaultTransaction, AbstractCardProcessingModule.CancelReason cancelReason) {
        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails)defaultTransaction.getPaymentDetails());
        EmvDataHelper.processCryptogram(wrapper.getDataAac(), defaultTransaction);
        handleCancelReason(cancelReason);

    }

    /**
     * The state is set only when it differs from AWAITING_PIN, so repeated PIN updates during one
     * entry don't set the same state again.
     */
    private void handleStartTransactionPinUpdate(PaymentAccessory sourceAccessory, DefaultTransaction defaultTransaction, PinInformation pinInformation) {
        // Update transaction state
        if (!TransactionState.AWAITING_PIN.equals(defaultTransaction.getState())) {
            defaultTransaction.setState(TransactionState.AWAITING_PIN);
        }
        // Uses paymentTextDisplayer, unlike the prompt methods, which go through
        // paymentTextDisplayerHelper.
        paymentTextDisplayer.displayPinInformation(sourceAccessory, pinInformation);
    }

    /**
     * Setting the flag first means an alternative card reported after this point is ignored by
     * alternativeCardPresented.
     */
    private void inTerminalApproved() {
        contactlessCardPresented = true;
        // isOnlineAuthorized picks the branch: an online-authorized transaction goes to the status
        // check, anything else is handled as a disallowed offline approval.
        if (transaction.isOnlineAuthorized()) {
            inTerminalApproval_Online();
        } else {
            inTerminalApproval_Offline();
        }
    }

    private void inTerminalDecline() {
        Log.d(TAG, "Transaction declined");
        contactlessCardPresented = true;

        // Example: approval type ONLINE with generation REPLACEMENT, as set by the replaced
        // callback, clears unableToGoOnline and waits for a card again; ONLINE with any other
        // generation records the AAC and voids; any other approval type takes the offline path.
        if (transaction.getApprovalType() == TransactionFlags.ApprovalType.ONLINE) {

            if (transaction.getTransactionGeneration() == TransactionFlags.TransactionGeneration.REPLACEMENT) {

                // unableToGoOnline is cleared before the restart so the re-presented card is not
                // treated as unable to go online.
                transaction.setUnableToGoOnline(false);

                inTerminalDecline_OnlineRestart();

            } else {

                inTerminalDecline_Online();

            }

        } else {
            inTerminalDecline_Offline();
        }
    }

    /**
     * Online decline: the AAC cryptogram is recorded before the void so the void carries the
     * card's decline data.
     */
    private void inTerminalDecline_Online() {

        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails)transaction.getPaymentDetails());
        EmvDataHelper.processCryptogram(wrapper.getDataAac(), transaction);
        voidTransaction();

    }

    private void inTerminalDecline_Offline() {
        // A null scheme skips the Mastercard check and goes to the void branch. Mastercard-family
        // cards declined offline instead get another attempt: unableToGoOnline is cleared and the
        // workflow waits for a card again.
        if (transaction.getPaymentDetails().getScheme() != null &&
                transaction.getPaymentDetails().getScheme().isMastercardFamily()) {

            transaction.setUnableToGoOnline(false);

            returnFallback(CardPresentState.WAITING_FOR_CARD);

        } else {

            PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails)transaction.getPaymentDetails());
            EmvDataHelper.processCryptogram(wrapper.getDataAac(), transaction);
            // Other schemes are voided with the first-generation-AC decline code after their AAC
            // is recorded.
            voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED_1ST_GEN_AC);

        }
    }

    private void inTerminalDecline_OnlineRestart() {
        // A replacement transaction that is declined sends the shopper back to present a card
        // again.
        returnFallback(CardPresentState.WAITING_FOR_CARD);
    }

    /**
     * The parameter shadows the workflow field, so both the AAC and the status check use the
     * transaction handed over by the failure callback.
     */
    private void inTerminalFailure(DefaultTransaction transaction, MposError mposError) {

        // The AAC is recorded on every failure, before the status decides how the error is
        // applied.
        processAac(transaction);


        // Transaction already in error state, only apply error transaction here
        if (transaction.getStatus() == TransactionStatus.ERROR) {
            // A transaction already in ERROR status only gets the error attached, with no details
            // code.
            errorTransaction(mposError);
        }else{
            TransactionStatusDetailsCodes detailsCode = TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR;
            // Maps the error type to a details code: ACCESSORY_BATTERY_LOW gives
            // ERROR_TERMINAL_BATTERY_LOW, ABORTED_PIN_ENTRY_TIMED_OUT gives the matching aborted
            // code, and any other type keeps ERROR_TERMINAL_ERROR.
            if(mposError.getErrorType() == ErrorType.ACCESSORY_BATTERY_LOW){
                detailsCode = TransactionStatusDetailsCodes.ERROR_TERMINAL_BATTERY_LOW;
            } else if(mposError.getErrorType() == ErrorType.ABORTED_PIN_ENTRY_TIMED_OUT) {
                detailsCode = TransactionStatusDetailsCodes.ABORTED_PIN_ENTRY_TIMED_OUT;
            }
            errorTransaction(detailsCode, mposError);
        }

    }

    private void inTerminalApproval_Online() {

        Log.d(TAG, "Executing post payment workflow");

        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(transaction.getPaymentDetails());

        // The status left by the online authorization picks the path. PENDING records the TC and
        // goes to the signature step. ACCEPTED or APPROVED record the TC and show approved. Any
        // other status records the AAC and ends with ERROR_SERVER_INVALID_RESPONSE.
        switch(transaction.getStatus()) {
            case PENDING:
                EmvDataHelper.processCryptogram(wrapper.getDataTc(), transaction);
                step4_signature();
                break;
            case ACCEPTED:
            case APPROVED:
                EmvDataHelper.processCryptogram(wrapper.getDataTc(), transaction);
                approved();
                break;
            default:
                EmvDataHelper.processCryptogram(wrapper.getDataAac(), transaction);
                errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_RESPONSE,
                        new DefaultMposError(ErrorType.TRANSACTION_ERROR, "Incorrect transaction status after terminal approval"));
                break;
        }

    }

    /**
     * An offline approval from the reader is never accepted. The TC is still recorded, then the
     * transaction ends with ERROR_APPROVED_OFFLINE as an accessory error.
     */
    private void inTerminalApproval_Offline() {

        // Offline approval is not accepted here, the transaction is put into error
        Log.d(TAG, "Transaction falsely approved offline. Voiding transaction");

        PaymentDetailsIccWrapper wrapper = new PaymentDetailsIccWrapper(transaction.getPaymentDetails());
        EmvDataHelper.processCryptogram(wrapper.getDataTc(), transaction);
        errorTransaction(TransactionStatusDetailsCodes.ERROR_APPROVED_OFFLINE,
                new DefaultMposError(ErrorType.ACCESSORY_ERROR, "The reader incorrectly approved the transaction offline"));

    }

    private void inTerminalOnlineAuthorization() {

        Log.d(TAG, "going online");

        // Marks the card as processed so later alternative-card reports are ignored.
        contactlessCardPresented = true;

        // Setting ONLINE here decides inTerminalDecline's branch if the card later declines after
        // the host response.
        transaction.setApprovalType(TransactionFlags.ApprovalType.ONLINE);

        // Payment details are prepared before the ARQC is read from them.
        EmvDataHelper.preparePaymentDetails(transaction.getPaymentDetails());

        // Pass on the ARQC
        PaymentDetailsIccWrapper iccWrapper = new PaymentDetailsIccWrapper((DefaultPaymentDetails)transaction.getPaymentDetails());
        EmvDataHelper.processCryptogram(iccWrapper.getDataArqc(), transaction);

        // Handle DCC, then continue with online processing
        handleDcc(false, this::step3_1_execute);
    }

    //------------------------------------------------------------------------------------------------------------------------
    // Step 3.1: Online Processing
    //------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void step3_1_execute() {
        // IN_PAYMENT is set before the authorization fragment starts; step4_signature and approved
        // later move it to POST_PAYMENT.
        updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT);

        (workflowFragment = new OnlineAuthorizationFragment(transaction,
                this,
                new TransactionProcessorAdapter(transactionProcessor),
                new WorkflowFragmentListener() {
                    @Override
                    public void approved() {
                        // Approved and pending host responses both go to the accessory with
                        // threeDSRequired set to true.
                        step3_2_executeOnAccessory(true);
                    }

                    @Override
                    public void pending() {
                        step3_2_executeOnAccessory(true);
                    }

                    @Override
                    public void decline() {
                        // A null transaction makes step3_2_executeOnAccessory use the workflow's
                        // own transaction.
                        step3_2_executeOnAccessory(null, true);
                    }

                    // The backend replaced the transaction: the generation flag is set on the
                    // current transaction, the new one goes to the card module and the declined
                    // one to the accessory step, so a later decline takes the restart path in
                    // inTerminalDecline.
                    @Override
                    public void replaced(DefaultTransaction newTransaction, DefaultTransaction declinedTransaction) {
                        Log.d(TAG, "got transaction replacement from backend, acting accordingly");
                        Log.d(TAG, "declined transaction:" + declinedTransaction);
                        transaction.setTransactionGeneration(TransactionFlags.TransactionGeneration.REPLACEMENT);
                        transaction.getAccessory().getCardProcessingModule().setNewTransaction(newTransaction);
                        step3_2_executeOnAccessory(declinedTransaction, true);
                    }

                    @Override
                    public void failure(MposError error) {
                        // Host failures are still passed on to the accessory step with the error,
                        // not ended here.
                        step3_2_executeOnAccessory(error);
                    }

                    @Override
                    public void unableToGoOnline(MposError error) {
                        // When the host can't be reached, the transaction ends with the error at
                        // once, and no accessory step is started.
                        errorTransaction(error);
                    }
                },
                new PaymentWorkflowHelper()))
                .execute();
    }

    //------------------------------------------------------------------------------------------------------------------------
    // Step 3.2: Accessory Execute
    //------------------------------------------------------------------------------------------------------------------------
    private void step3_2_executeOnAccessory(DefaultTransaction replacementTransaction, final boolean threeDSRequired) {

        // Null is the normal case from decline; only the replaced path passes a separate declined
        // transaction.
        if (replacementTransaction == null) {
            replacementTransaction = this.transaction;
        }

        // The fragment replaces any earlier workflowFragment. Its success callback adds no step;
        // failure ends the transaction with ERROR_TERMINAL_ERROR.
        workflowFragment = new AccessoryExecutionFragment(replacementTransaction, this, threeDSRequired, new WorkflowFragmentListener() {
            @Override
            public void success() {
            }

            @Override
            public void failure(MposError error) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error);
            }
        });
        workflowFragment.execute();

    }

    //------------------------------------------------------------------------------------------------------------------------
    // Step 4: Alternative card presented
    //------------------------------------------------------------------------------------------------------------------------
    private void alternativeCardPresented(AbstractCardProcessingModule.CardType cardType,
                                                MagstripeInformation magstripeInformation,
                                                boolean isFallback) {
        // Ignore the alternative card once the contactless card has been processed
        if (contactlessCardPresented) {
            // The flag is set by the in-terminal approve, decline and online authorization paths
            // and cleared only in internalStart, so alternative cards count only before the
            // contactless card finishes.
            return;
        }

        // MAGSTRIPE, ICC and EMV each get their own return path. UNKNOWN is only logged, and any
        // other type does nothing, so the workflow gets no next step from that callback.
        switch (cardType) {
            case MAGSTRIPE:
                alternativeCard_returnWithMagstripe(magstripeInformation, isFallback);
                break;
            case ICC:
                alternativeCard_returnWithICC();
                break;
            case EMV:
                alternativeCard_returnWithEMV();
                break;
            case UNKNOWN:
                Log.e(TAG, "UNKNOWN cardType presented");
                break;
            default:
                break;
        }
    }

    /**
     * EMV hands over fresh payment details with only the ICC source set, so nothing read from the
     * contactless attempt is carried along.
     */
    private void alternativeCard_returnWithEMV() {
        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        paymentDetails.setSource(PaymentDetailsSource.ICC);
        returnAlternativeCardPresented(paymentDetails);
    }

    /**
     * ICC changes the transaction's existing details instead, marking them as an ICC fallback
     * caused by a card error, and allows magstripe fallback next.
     */
    private void alternativeCard_returnWithICC() {
        ((DefaultPaymentDetails) transaction.getPaymentDetails()).setSource(PaymentDetailsSource.ICC);
        ((DefaultPaymentDetails) transaction.getPaymentDetails()).setFallback(true);
        ((DefaultPaymentDetails) transaction.getPaymentDetails()).setFallbackReason(PaymentDetailsFallbackReason.CARD_ERROR);
        returnFallback(CardPresentState.MAGSTRIPE_FALLBACK_ALLOWED);
    }

    /**
     * Builds new details from the swipe: isFallback true gives source MAGNETIC_STRIPE_FALLBACK
     * with fallback reason CARD_ERROR, false gives plain MAGNETIC_STRIPE.
     */
    private void alternativeCard_returnWithMagstripe(MagstripeInformation magstripeInformation, boolean isFallback) {
        DefaultPaymentDetails paymentDetails = new DefaultPaymentDetails();
        if (isFallback) {
            paymentDetails.setSource(PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK);
            paymentDetails.setFallback(true);
            paymentDetails.setFallbackReason(PaymentDetailsFallbackReason.CARD_ERROR);
        } else {
            paymentDetails.setSource(PaymentDetailsSource.MAGNETIC_STRIPE);
        }

        PaymentDetailsMagstripeWrapper magstripeWrapper = new PaymentDetailsMagstripeWrapper(paymentDetails);
        magstripeWrapper.setMagstripeInformation(magstripeInformation);

        // The scheme is derived from the masked account number. A null magstripeInformation fails
        // here with a NullPointerException.
        PaymentDetailsScheme scheme = CardHelper.schemeForAccountNumber(magstripeInformation.getMaskedAccountNumber(), true);
        // The scheme name goes on the magstripe wrapper and the scheme itself on the details, so
        // both stay consistent for returnAlternativeCardPresented.
        magstripeWrapper.setSchemeName(PaymentDetailsSchemesContainer.schemeNameForScheme(scheme));
        paymentDetails.setScheme(scheme);

        returnAlternativeCardPresented(paymentDetails);
    }

    //------------------------------------------------------------------------------------------------------------------------
    // Step 3.4: Process Cardholder Verification (Signature/PIN)
    //------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void step4_signature() {

        // Reached from inTerminalApproval_Online when the status is PENDING; the server-based CVM
        // is applied before requiresSignature is read, so it can change the outcome.
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);

        // Use server instructed CVM if required
        applyServerBasedCvmRequirement();

        // Execute signature
        if (((DefaultPaymentDetails) transaction.getPaymentDetails()).requiresSignature() == false) {
            // Continue with "Finalize"
            step6_finalize();
        } else {
            // When a signature is required: a verified signature shows approved, and because the
            // status is still PENDING, displayApproved then finalizes. A rejected signature sets a
            // TRANSACTION_ABORTED error and aborts as merchant-aborted. A fragment failure voids
            // the transaction.
            workflowFragment = fragmentFactory.createSignatureFragment(transaction,
                    this,
                    abstractImageHelper,
                    result -> {
                        if (result) {
                            Log.d(TAG, "signature verified, we continue now");
                            displayApproved();
                        } else {
                            Log.d(TAG, "signature was NOT verified, aborting now");
                            transaction.setError(new DefaultMposError(ErrorType.TRANSACTION_ABORTED, "transaction aborted by merchant"));
                            abortTransaction(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED);
                        }
                    },
                    new WorkflowFragmentListener() {
                        @Override
                        public void failure(MposError error) {
                            voidTransaction();
                        }
                    });
            workflowFragment.execute();
        }
    }

    //------------------------------------------------------------------------------------------------------------------------
    // Step 4: Approved/Error
    //------------------------------------------------------------------------------------------------------------------------
    private void approved() {
        // Only the ACCEPTED or APPROVED path reaches here, so displayApproved's success branch
        // ends in returnSuccess, not step6_finalize.
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT);
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION);

        displayApproved();
    }

    //------------------------------------------------------------------------------------------------------------------------
    // Step 5: Display on Accessory
    //------------------------------------------------------------------------------------------------------------------------
    private void displayApproved() {
        // Display on accessory approved
        AbstractPaymentAccessory sourceAccessory = (AbstractPaymentAccessory)transaction.getAccessory();

        // The total is formatted in the transaction currency for the COMPLETED_WITH_STATUS prompt.
        CurrencyWrapper wrapper = new CurrencyWrapper(transaction.getCurrency());
        String totalAmountString = wrapper.formatAmountAndCurrency(transaction.getAmount());

        paymentTextDisplayerHelper.displayPromptWithListener(sourceAccessory,
                new GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt>() {

                    @Override
                    public void onOperationSuccess(Accessory sourceAccessory, LocalizationPrompt transactionStatus) {
                        // A PENDING transaction (signature path) still needs finalizing after the
                        // prompt; any other status completes with returnSuccess. If the prompt
                        // fails, the transaction ends with ERROR_TERMINAL_ERROR.
                        if (transaction.getStatus() == TransactionStatus.PENDING) {
                            step6_finalize();
                        } else {
                            returnSuccess();
                        }
                    }

                    @Override
                    public void onOperationFailure(Accessory sender, MposError error) {
                        errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error);
                    }

                },
                LocalizationPrompt.COMPLETED_WITH_STATUS,
                transaction.getStatusDetails().getCode(),
                transaction.getType(),
                transaction.getWorkflow(),
                totalAmountString);
    }

    /**
     * Runs on the background task started in emvError. The fallback flag is cleared first, so a
     * new fallback starts from false.
     */
    @Override
    protected void handleEmvError(AbstractCardProcessingModule.EmvErrorType errorType, AbstractCardProcessingModule.FallbackStatus fallbackStatus) {

        ((DefaultPaymentDetails) transaction.getPaymentDetails()).setFallback(false);

        CardPresentState nextCardPresentState;

        // INTERFACE_DISABLED and INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED wait for any card, and
        // INTERFACE_SWITCH_TO_ICC_REQUIRED waits for chip only. An error type of
        // CARD_NOT_SUPPORTED starts over with no fallback, while every other type falls back with
        // the CARD_NOT_SUPPORTED state.
        switch (errorType) {
            case INTERFACE_DISABLED:
            case INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED:
                nextCardPresentState = CardPresentState.WAITING_FOR_CARD;
                break;
            case INTERFACE_SWITCH_TO_ICC_REQUIRED:
                nextCardPresentState = CardPresentState.WAITING_FOR_CARD_ICC_ONLY;
                break;
            case CARD_NOT_SUPPORTED:
                returnStartOver();
                return;
            default:
                nextCardPresentState = CardPresentState.CARD_NOT_SUPPORTED;
                break;
        }

        returnFallback(nextCardPresentState);
    }

    @Override
    protected void internalStart() {
        Log.i(TAG, "starting...");

        // Clearing the flag on each start lets a restarted workflow accept alternative cards
        // again.
        contactlessCardPresented = false;

        ((AbstractPaymentAccessory)transaction.getAccessory()).getDisplayModule().cancelDisplayIdleScreenAfterTimeout();
        // The idle-screen timeout is cancelled before the present-card prompt.
        displayPresentCard();
    }

    /**
     * Records the AAC from the given transaction's ICC data; inTerminalFailure passes the
     * callback's transaction, not the field.
     */
    private void processAac(DefaultTransaction transaction) {
        EmvDataHelper.processCryptogram(new PaymentDetailsIccWrapper((DefaultPaymentDetails)transaction.getPaymentDetails()).getDataAac(), transaction);
    }
}
