/*
 * Receives the callbacks a card-processing module raises during a chip transaction and turns each
 * one into a PaymentWorkflow step: erroring, voiding, falling back, going online or finalizing.
 * ICC receipt data (AAC, TC or ARQC) is copied onto the transaction before the matching workflow
 * call. A decline that could not go online runs execute with workflowCallbacks, which resume by
 * status. Pending goes to signature and then finalizes or aborts through cardRemovalContinuation,
 * approved or accepted returns approved, and any other status voids. Every acknowledgement prompts
 * for card removal, waits for it, and shows the final result before calling done.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.AccessoryConnectionState
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logWarn
import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.paymentdetails.InteracAccountType
import io.mpos.paymentdetails.PinInformation
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener
import io.mpos.shared.accessories.modules.listener.InteractionApplicationSelectionListener
import io.mpos.shared.accessories.modules.listener.InteractionCheckingSavingsSelectionListener
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.PaymentDetailsCustomerVerificationHelper
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.localization.LocalizationPromptParameters
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.MagstripeInformation
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.provider.ProcessingOptionsContainer
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.transactions.TransactionFlags
import io.mpos.shared.workflows.PaymentWorkflowState
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes
import java.util.Locale

/**
 * The transaction field is the one this listener reads and updates. Most callbacks also receive a
 * transaction parameter that shadows it inside that method, and handleOnlineAuth reads and writes
 * both.
 */
internal class QuickChipPaymentListener(
    val transaction: DefaultTransaction,
    private val profiler: Profiler,
    private val paymentTextDisplayer: PaymentTextDisplayer,
    private val paymentTextDisplayerHelper: PaymentTextDisplayerHelper,
    private val processingOptionsContainer: ProcessingOptionsContainer,
    val paymentWorkflow: PaymentWorkflow
) : CardProcessingDoneListener {

    /**
     * Only the warning logs in showFinalResult and promptCardRemoval use this tag.
     */
    private val tag = "PaymentChargeQuickChipTransactionListener"

    /**
     * Copies the AAC data from the payment details into the receipt details before voiding, so the
     * void carries the decline cryptogram. The cast throws ClassCastException if the payment
     * details are not DefaultPaymentDetails. workflowCallbacks.onCancelled and the last branch of
     * resumeTransaction call it.
     */
    private fun voidWithAac() {
        PaymentIccHelper.applyIccReceiptDetails(PaymentDetailsIccWrapper(transaction.paymentDetails as DefaultPaymentDetails).getDataAac(), transaction)
        paymentWorkflow.voidTransaction()
    }

    /**
     * Used with execute. Start and finish both resume from whatever status the transaction
     * then has. A server failure errors with ERROR_SERVER_UNAVAILABLE, and a cancel voids with the
     * AAC data.
     */
    private val workflowCallbacks = object : DefaultPaymentListener() {
        override fun onStarted() {
            resumeTransaction()
        }

        override fun onFailed(error: MposError) {
            paymentWorkflow.errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_UNAVAILABLE, error)
        }

        override fun onFinished() {
            resumeTransaction()
        }

        override fun onCancelled() {
            voidWithAac()
        }

        // Unlike onFailed, this passes the error without a status details code.
        override fun onUnhandledFailure(error: MposError) {
            paymentWorkflow.errorTransaction(error)
        }

        // Updates are not handled here; resumeTransaction reads the status from the transaction
        // field instead.
        override fun onTransactionUpdated(transaction: DefaultTransaction, oldTransaction: DefaultTransaction) {
        }
    }

    /**
     * Branches on the field's status. PENDING goes to signature with cardRemovalContinuation and
     * errorCallbacks. APPROVED or ACCEPTED returns approved. Any other status, for example
     * DECLINED or ERROR, is voided with the AAC data.
     */
    private fun resumeTransaction() {
        if (transaction.status == TransactionStatus.PENDING) {
            paymentWorkflow.signature(cardRemovalContinuation, errorCallbacks)
        } else if (transaction.status == TransactionStatus.APPROVED || transaction.status == TransactionStatus.ACCEPTED) {
            // The workflow state is set to POST_PAYMENT and AWAITING_COMPLETION is propagated
            // before returnApproved runs.
            paymentWorkflow.updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT)
            transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
            paymentWorkflow.returnApproved()
        } else {
            voidWithAac()
        }
    }

    /**
     * All three acknowledge methods run the same chain: the card removal prompt, then the final
     * result, then done. Each step only begins when the previous one calls its listener.
     */
    override fun acknowledge(done: () -> Unit) {
        promptCardRemoval { showFinalResult { done.invoke() } }
    }

    /**
     * The error argument is not read here; the final prompt shown depends on the transaction's
     * status details code.
     */
    override fun acknowledgeError(error: MposError, done: () -> Unit) {
        promptCardRemoval { showFinalResult { done.invoke() } }
    }

    override fun acknowledgeAbort(done: () -> Unit) {
        promptCardRemoval { showFinalResult { done.invoke() } }
    }

    /**
     * With no accessory, or one that is not CONNECTED, it logs and calls the listener at once.
     * Otherwise it propagates AWAITING_COMPLETION and shows the workflow's finalPrompt for the
     * current status code. The listener runs on both display success and display failure, so a
     * failed display still lets the chain reach done.
     */
    fun showFinalResult(listener: () -> Unit) {
        if (transaction.accessory == null) {
            logWarn(tag, "Skipping displaying final result because of missing accessory reference")
            listener.invoke()
        } else if (transaction.accessory.connectionState != AccessoryConnectionState.CONNECTED) {
            logWarn(tag, "Skipping displaying final result due to disconnected accessory")
            listener.invoke()
        } else {
            transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
            // The only replacement value is the amount formatted with its currency, used when the
            // prompt text is translated.
            val translationReplacements: Array<String> = arrayOf(CurrencyWrapper(transaction.currency).formatAmountAndCurrency(transaction.amount))
            paymentTextDisplayerHelper.displayOrRemoveAfterDelay(
                transaction.accessory,
                genericOperationSuccessFailureListener(
                    { _, _ -> listener.invoke() },
                    { _, _ -> listener.invoke() }
                ),
                paymentWorkflow.finalPrompt,
                transaction.statusDetails.code,
                transaction.type,
                transaction.workflow,
                transaction.amount,
                transaction.currency,
                translationReplacements
            )
        }
    }

    /**
     * The workflow state is set to POST_PAYMENT first. With no accessory or no card present, the
     * listener runs immediately, possibly with null. Otherwise the card module watches for
     * removal. Success calls the listener with the accessory, failure returns the failure through
     * the workflow, and cancel leaves the listener uncalled.
     */
    private fun awaitCardRemoval(listener: (Accessory?) -> Unit) {
        paymentWorkflow.updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT)
        if (transaction.accessory == null || !transaction.accessory.isCardPresent) {
            listener.invoke(transaction.accessory)
        } else {
            transaction.accessory.cardProcessingModule.detectCardRemoval(
                object : CardProcessingRemoveCardListener {
                    override fun cancel(accessory: PaymentAccessory, cancelReason: AbstractCardProcessingModule.CancelReason) {
                    }

                    override fun failure(accessory: PaymentAccessory, error: MposError) {
                        paymentWorkflow.returnFailure(error)
                    }

                    override fun success(accessory: PaymentAccessory) {
                        listener.invoke(accessory)
                    }
                }, true)
        }
    }

    /**
     * Resumes card processing with the chosen application. The success callback does nothing here.
     * A failure errors the transaction through errorTransactionWithAccessory.
     */
    private fun continueWithApplication(information: ApplicationInformation) {
        transaction.accessory.cardProcessingModule.continueTransactionWithAppSelection(transaction, information,
            genericOperationSuccessFailureListener(
                { _, _ -> },
                { _, error -> errorTransactionWithAccessory(error!!) }
            ))
    }

    /**
     * The null check short-circuits before isCardPresent is read. The prompt is skipped and the
     * listener called directly when there is no accessory, no card, or no connection. Otherwise
     * the prompt is displayed, and only a successful display moves on to awaitCardRemoval. A
     * display failure returns a failure and never calls the listener.
     */
    private fun promptCardRemoval(listener: (Accessory?) -> Unit) {
        if (transaction.accessory == null || !transaction.accessory.isCardPresent) {
            logWarn(tag, "Skipping displaying card removal prompt because of missing accessory reference, or because card is not present any longer")
            listener.invoke(transaction.accessory)
        } else if (transaction.accessory.connectionState != AccessoryConnectionState.CONNECTED) {
            logWarn(tag, "Skipping displaying card removal prompt because of disconnected accessory")
            listener.invoke(transaction.accessory)
        } else {
            // The workflow picks the prompt text; the argument passed is true.
            val prompt = paymentWorkflow.getCardRemovalPrompt(true)
            val translationReplacements: Array<String> = arrayOf(CurrencyWrapper(transaction.currency).formatAmountAndCurrency(transaction.amount))
            paymentTextDisplayerHelper.displayOrRemoveAfterDelay(
                transaction.accessory,
                genericOperationSuccessFailureListener(
                    { _, _ -> awaitCardRemoval(listener) },
                    { _, error -> returnFailure(error) }
                ),
                prompt,
                transaction.statusDetails.code,
                transaction.type,
                transaction.workflow,
                transaction.amount,
                transaction.currency,
                translationReplacements
            )
        }
    }

    private fun returnFailure(error: MposError) {
        paymentWorkflow.returnFailure(error)
    }

    /**
     * Shows PROCESSING_TRANSACTION before continuing with the chosen application. The continuation
     * runs only after a successful display, and a display failure errors the transaction. This
     * overload takes no status code and no translation replacements.
     */
    private fun showProcessingAndContinue(information: ApplicationInformation) {
        paymentTextDisplayerHelper.displayOrRemoveAfterDelay(
            transaction.accessory,
            genericOperationSuccessFailureListener(
                { _, _ -> continueWithApplication(information) },
                { _, error -> errorTransactionWithAccessory(error) }
            ),
            LocalizationPrompt.PROCESSING_TRANSACTION,
            transaction.type,
            transaction.workflow,
            transaction.amount,
            transaction.currency)
    }

    /**
     * The error argument is not passed on; errorTransaction is called with no arguments.
     */
    private fun errorTransactionWithAccessory(error: MposError?) {
        paymentWorkflow.errorTransaction()
    }

    /**
     * The AAC data is applied first in every case. If the status is already ERROR, only the error
     * is passed on. Otherwise a code is chosen from the error type: ACCESSORY_BATTERY_LOW gives
     * ERROR_TERMINAL_BATTERY_LOW, and any other type, such as ACCESSORY_ERROR, gives
     * ERROR_TERMINAL_ERROR.
     */
    private fun handleFailure(error: MposError) {
        PaymentIccHelper.applyIccReceiptDetails(PaymentDetailsIccWrapper(transaction.paymentDetails as DefaultPaymentDetails).getDataAac(), transaction)
        if (transaction.getStatus() == TransactionStatus.ERROR) {
            paymentWorkflow.errorTransaction(error)
        } else {
            // the one else to handle ACCESSORY_BATTERY_LOW
            var status = if (error.errorType == ErrorType.ACCESSORY_BATTERY_LOW) {
                (TransactionStatusDetailsCodes.ERROR_TERMINAL_BATTERY_LOW)
            } else {
                (TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR)
            }
            paymentWorkflow.errorTransaction(status, error)
        }
    }

    /**
     * Every chosen application passes through the processing prompt before card processing
     * continues.
     */
    private fun continueWithSelection(information: ApplicationInformation) {
        showProcessingAndContinue(information)
    }

    /**
     * As with errorTransactionWithAccessory, the error argument is dropped and errorTransaction is
     * called with no arguments.
     */
    private fun errorTransactionOn(error: MposError?) {
        paymentWorkflow.errorTransaction()
    }

    /**
     * Only the profiler measurement is reported; the workflow is not called.
     */
    override fun alternativeCard(accessory: PaymentAccessory, transaction: DefaultTransaction, cardType: AbstractCardProcessingModule.CardType, magstripeInformation: MagstripeInformation?, isFallback: Boolean) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "alternative card", transaction)
    }

    /**
     * The accessory and transaction parameters are not used; selectApplication works on the
     * transaction field.
     */
    override fun appSelection(accessory: PaymentAccessory, transaction: DefaultTransaction, applications: List<ApplicationInformation>) {
        selectApplication(applications)
    }

    override fun approved(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "approved", transaction)
        // Here the receipt gets the TC data, while declines, cancels and failures get the AAC
        // data. The wrapper is built here without a cast to DefaultPaymentDetails.
        PaymentIccHelper.applyIccReceiptDetails(PaymentDetailsIccWrapper(transaction.paymentDetails).getDataTc(), transaction)
        // An approval reported by the accessory is treated as an error in this flow
        paymentWorkflow.errorTransaction(TransactionStatusDetailsCodes.ERROR_APPROVED_OFFLINE, DefaultMposError(ErrorType.ACCESSORY_ERROR, "Transaction was incorrectly approved online"))
    }

    /**
     * The AAC data is applied before the cancel reason reaches the workflow, so whatever the
     * workflow does with the reason sees the receipt details.
     */
    override fun cancel(accessory: PaymentAccessory, transaction: DefaultTransaction, cancelReason: AbstractCardProcessingModule.CancelReason) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "cancel", transaction)
        PaymentIccHelper.applyIccReceiptDetails(PaymentDetailsIccWrapper(transaction.paymentDetails as DefaultPaymentDetails).getDataAac(), transaction)
        paymentWorkflow.handleCancelReason(cancelReason)
    }

    override fun continueAfterIdentification(accessory: PaymentAccessory, transaction: DefaultTransaction): Boolean {
        // The result is the processing-options decision for the card's scheme and source and the
        // transaction type.
        return processingOptionsContainer.isTransactionAllowed(transaction.paymentDetails.scheme, transaction.paymentDetails.source, transaction.type)
    }

    override fun dccSelection(accessory: PaymentAccessory, transaction: DefaultTransaction): Boolean {
        // Always returns true once the DCC request is handed to the workflow.
        paymentWorkflow.handleIccWorkflowDccRequestAndContinue(accessory)
        return true
    }

    /**
     * If the card or terminal declined because the transaction could not go online,
     * workflowCallbacks handle the execute result and resume by status. Otherwise it is a 1st gen
     * AC decline, voided with the AAC data and that status code.
     */
    override fun declined(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        if (transaction.isUnableToGoOnline) {
            ProcessingOnDeviceMeasurement.reportEnd(profiler, "declined by terminal or card, current status: " + transaction.statusDetails)
            paymentWorkflow.execute(workflowCallbacks)
        } else {
            val status = TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED_1ST_GEN_AC
            ProcessingOnDeviceMeasurement.reportEnd(profiler, "declined, reason: $status")
            PaymentIccHelper.applyIccReceiptDetails(PaymentDetailsIccWrapper(transaction.paymentDetails as DefaultPaymentDetails).getDataAac(), transaction)
            paymentWorkflow.voidTransaction(status)
        }
    }

    override fun emvError(accessory: PaymentAccessory, transaction: DefaultTransaction, emvErrorType: AbstractCardProcessingModule.EmvErrorType, fallbackStatus: AbstractCardProcessingModule.FallbackStatus) {
        // Builds profiler information from the EMV error type and fallback status, reports it, and
        // then lets the workflow decide between error and fallback.
        val information = ProcessingOnDeviceMeasurement.informationFromEmvError(transaction, emvErrorType, fallbackStatus)
        ProcessingOnDeviceMeasurement.reportEndWithError(profiler, information)
        paymentWorkflow.handleEmvError(emvErrorType, fallbackStatus)
    }

    override fun failure(accessory: PaymentAccessory, transaction: DefaultTransaction, error: MposError) {
        ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
        // The profiler records the error end before handleFailure maps the error to a status code.
        handleFailure(error)
    }

    override fun identified(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "card not supported", transaction)
        // Each identification ends the chip path here with a CARD_NOT_SUPPORTED fallback.
        paymentWorkflow.returnFallback(FallbackReason.CARD_NOT_SUPPORTED)
    }

    override fun manualApplicationSelection(accessory: PaymentAccessory, transaction: DefaultTransaction) {
    }

    override fun onlineAuthorization(accessory: PaymentAccessory, defaultTransaction: DefaultTransaction) {
        handleOnlineAuth(defaultTransaction)
    }

    /**
     * The profiler entry and approvalType are written to the field. The ARQC data is read from the
     * parameter's payment details and applied to the parameter. The detailed customer verification
     * is computed from the field and stored on its details. The bypassed verification methods are
     * copied from the parameter onto the field. All of this is done before
     * executeOnAccessory(false) runs.
     */
    private fun handleOnlineAuth(transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "online auth", this.transaction)
        this.transaction.approvalType = TransactionFlags.ApprovalType.ONLINE
        PaymentIccHelper.applyIccReceiptDetails(PaymentDetailsIccWrapper(transaction.paymentDetails as DefaultPaymentDetails).getDataArqc(), transaction)

        val customerVerificationDetailed = PaymentDetailsCustomerVerificationHelper.getCustomerVerificationDetailed(this.transaction)
        (this.transaction.paymentDetails as DefaultPaymentDetails).customerVerificationDetailed = customerVerificationDetailed

        (this.transaction.paymentDetails as DefaultPaymentDetails).addBypassedVerificationMethods(
            (transaction.paymentDetails as DefaultPaymentDetails).bypassedVerificationMethods
        )

        paymentWorkflow.executeOnAccessory(false)
    }

    /**
     * Builds the centered APPLICATION_SELECTION text from the transaction and propagates
     * AWAITING_APPLICATION_SELECTION before asking the accessory. The chosen application goes to
     * continueWithSelection; a failure errors the transaction.
     */
    private fun selectApplication(applications: List<ApplicationInformation>) {
        val localizationPromptParameters = LocalizationPromptParameters
                .createFromTransaction(transaction, LocalizationPrompt.APPLICATION_SELECTION)
                .build()
        val localization = LocalizationServer.getInstance().getCenteredLocalizationArray(localizationPromptParameters)
        transaction.propagateStateChange(TransactionState.AWAITING_APPLICATION_SELECTION)
        transaction.accessory.interactionModule.requestApplicationSelection(applications, localization, object : InteractionApplicationSelectionListener {
            override fun failure(accessory: Accessory, applications: List<ApplicationInformation>, error: MposError) {
                errorTransactionOn(error)
            }

            override fun success(accessory: Accessory, applications: List<ApplicationInformation>, selected: ApplicationInformation) {
                continueWithSelection(selected)
            }
        })
    }

    /**
     * Propagates AWAITING_CHECKING_SAVINGS_SELECTION before the accessory asks for checking or
     * savings; a failure errors the transaction.
     */
    override fun accountSelection() {
        transaction.propagateStateChange(TransactionState.AWAITING_CHECKING_SAVINGS_SELECTION)
        transaction.accessory.interactionModule.requestAccountSelection(object: InteractionCheckingSavingsSelectionListener {
            override fun failure(error: MposError) {
                errorTransactionOn(error)
            }

            override fun success(selected: InteracAccountType) {
                // The account type is stored on the transaction before card processing continues
                // with it.
                transaction.interacAccountType = selected
                transaction.accessory.cardProcessingModule.continueTransactionWithAccountSelection(transaction, selected)
            }

        })
    }

    override fun pinUpdate(accessory: PaymentAccessory, transaction: DefaultTransaction, pinUpdate: PinInformation, text: Array<String>) {
        // Only the PIN information is displayed; the text array is not used.
        paymentTextDisplayer.displayPinUpdate(accessory, pinUpdate)
    }

    override fun switchToShopperLanguage(cardPreferredLanguages: MutableList<Locale>, terminalLanguages: MutableList<Locale>, continueAction: Runnable) {
        // The transaction field's accessory is used, and continueAction is handed to the workflow,
        // which runs it after the switch.
        paymentWorkflow.performShopperLanguageSwitch(cardPreferredLanguages, terminalLanguages, transaction.accessory, continueAction)
    }

    /**
     * Passed to signature. True finalizes the transaction. False records the abort error
     * before abortTransaction, so the transaction carries the error together with the
     * ABORTED_MERCHANT_ABORTED code.
     */
    private val cardRemovalContinuation: (Boolean) -> Unit = { resumeTransaction ->
        if (resumeTransaction) {
            paymentWorkflow.step6_finalize()
        } else {
            transaction.error = DefaultMposError(ErrorType.TRANSACTION_ABORTED, "transaction aborted by merchant during identification stage")
            paymentWorkflow.abortTransaction(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED)
        }
    }

    /**
     * Passed to signature together with cardRemovalContinuation. Only onUnhandledFailure is
     * overridden. It stores the error on the transaction and then calls errorTransaction with no
     * arguments, so the error reaches the workflow through the transaction.
     */
    private val errorCallbacks = object : DefaultPaymentListener() {
        override fun onUnhandledFailure(error: MposError) {
            transaction.error = error
            paymentWorkflow.errorTransaction()
        }
    }

}
