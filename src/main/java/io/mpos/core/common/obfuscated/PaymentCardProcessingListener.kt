/*
 * Reacts to card-processing callbacks from a payment accessory and moves a card payment through
 * identification, processing, card removal and completion. Every final outcome is handed to the
 * shared PaymentWorkflow. Once the card is identified, its scheme, source and transaction type are
 * checked against the processing options. DCC is handled next, and only then is a processor
 * workflow created and started. When the processor reports onStarted, the shopper is asked to
 * remove the card, removal is detected, and a completion screen leads to returnApproved. Offline
 * approval, online authorization requests, declines and failures end as an error or a void
 * instead.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.paymentdetails.InteracAccountType
import io.mpos.paymentdetails.PinInformation
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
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
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.provider.ProcessingOptionsContainer
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.workflows.PaymentWorkflowState
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes
import java.util.Locale

/**
 * The constructor's transaction is the one the private steps act on. Overridden callbacks also
 * receive a transaction argument; some of them use it, while others work only on the property.
 */
class PaymentCardProcessingListener(
        val transaction: DefaultTransaction,
        private val profiler: Profiler,
        private val paymentTextDisplayer: PaymentTextDisplayer,
        private val paymentTextDisplayerHelper: PaymentTextDisplayerHelper,
        private val processingOptionsContainer: ProcessingOptionsContainer,
        val paymentWorkflow: PaymentWorkflow) : CardProcessingDoneListener {

    private val tag = "PaymentRefundContactTransactionListener"

    /**
     * The callback's transaction is passed on only for the profiler message. handleOnlineDecline
     * works on the property for everything else.
     */
    override fun onlineAuthorization(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        handleOnlineDecline(transaction)
    }

    override fun manualApplicationSelection(accessory: PaymentAccessory, transaction: DefaultTransaction) {
    }

    /**
     * The reader's application list goes to a shopper selection prompt. The chosen application is
     * then confirmed on the execution screen before the reader continues.
     */
    override fun appSelection(accessory: PaymentAccessory, transaction: DefaultTransaction, applications: List<ApplicationInformation>) {
        requestApplicationSelection(applications)
    }

    /**
     * Showing PIN-entry progress is left entirely to the text displayer; the transaction is not
     * touched here.
     */
    override fun pinUpdate(accessory: PaymentAccessory, transaction: DefaultTransaction, pinUpdate: PinInformation, text: Array<String>?) {
        paymentTextDisplayer.displayPinUpdate(accessory, pinUpdate)
    }

    override fun identified(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        // At identification the receipt ICC details come from the ARQC data. The approved,
        // failure, cancel and declined callbacks apply TC or AAC data instead.
        val wrapper = PaymentDetailsIccWrapper(transaction.paymentDetails)
        PaymentIccHelper.applyIccReceiptDetails(wrapper.dataArqc, transaction)

        // The "evaluate card" measurement ends before the allowance check, so DCC and processing
        // time are not counted in it.
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "evaluate card")
        checkTransactionAllowed()
    }

    private fun checkTransactionAllowed() {
        // The cast assumes the reader filled in DefaultPaymentDetails; any other type throws
        // ClassCastException.
        val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        if (processingOptionsContainer.isTransactionAllowed(
                paymentDetails.scheme,
                paymentDetails.source,
                transaction.type)) {
            // Verification is reset to NONE before the flow starts. handleOnlineDecline later
            // recomputes it from the transaction.
            paymentDetails.customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.NONE

            // handleDcc gets false and a callback. The payment flow starts only if the workflow
            // runs that Runnable.
            paymentWorkflow.handleDcc(false, Runnable {
                startPaymentFlow()
            })
        } else {
            // An unsupported scheme, source or type combination returns a CARD_NOT_SUPPORTED
            // fallback, and no processor is created.
            paymentWorkflow.returnFallback(FallbackReason.CARD_NOT_SUPPORTED)
        }
    }

    private fun startPaymentFlow() {
        // IN_PAYMENT is set before the processor starts, so the workflow state matches while the
        // processor runs.
        paymentWorkflow.updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT)

        // The listener maps processor outcomes: onStarted leads to card removal, cancellation
        // voids the transaction as declined, failures end it with the error reported, and
        // transaction updates are ignored.
        paymentWorkflow.fragmentFactory.createProcessorWorkflow(transaction, paymentWorkflow, paymentWorkflow.transactionProcessor, object : DefaultPaymentListener() {
            override fun onCancelled() {
                paymentWorkflow.voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED)
            }

            override fun onStarted() {
                proceedToCardRemoval()
            }

            // Reaching onFinished is reported as an invalid server response, so the card-removal
            // and approval path here is entered only through onStarted.
            override fun onFinished() {
                paymentWorkflow.errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_RESPONSE,
                        DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "Server response indicated an invalid state"))
            }

            override fun onFailed(error: MposError) {
                paymentWorkflow.errorTransaction(error)
            }

            override fun onUnhandledFailure(error: MposError) {
                paymentWorkflow.errorTransaction(error)
            }

            override fun onTransactionUpdated(transaction: DefaultTransaction, oldTransaction: DefaultTransaction) {
                // Not handled
            }
        }).start()
    }

    /**
     * This is a thin step into awaitCardRemoval, kept separate from the processor listener.
     */
    private fun proceedToCardRemoval() {
        awaitCardRemoval()
    }

    /**
     * Offline approval by the reader is not accepted. TC data is kept for the receipt, but the
     * transaction ends as an ERROR_APPROVED_OFFLINE accessory error.
     */
    override fun approved(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "approved")
        val wrapper = PaymentDetailsIccWrapper(transaction.paymentDetails)
        PaymentIccHelper.applyIccReceiptDetails(wrapper.dataTc, transaction)

        paymentWorkflow.errorTransaction(TransactionStatusDetailsCodes.ERROR_APPROVED_OFFLINE,
                DefaultMposError(ErrorType.ACCESSORY_ERROR, "The reader incorrectly approved the transaction offline"))
    }

    override fun failure(accessory: PaymentAccessory, transaction: DefaultTransaction, error: MposError) {
        ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
        val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        val paymentDetailsIccWrapper = PaymentDetailsIccWrapper(paymentDetails)
        PaymentIccHelper.applyIccReceiptDetails(paymentDetailsIccWrapper.dataAac, transaction)

        // The status code is chosen in order. An existing ERROR status keeps its own details code;
        // otherwise ACCESSORY_BATTERY_LOW maps to ERROR_TERMINAL_BATTERY_LOW, and anything else
        // maps to ERROR_TERMINAL_ERROR. For example, a non-error status with a battery-low error
        // gives ERROR_TERMINAL_BATTERY_LOW.
        paymentWorkflow.errorTransaction(if (transaction.status == TransactionStatus.ERROR)
            transaction.statusDetails.code else if (error.errorType == ErrorType.ACCESSORY_BATTERY_LOW) TransactionStatusDetailsCodes.ERROR_TERMINAL_BATTERY_LOW else TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR,
                error)
    }

    override fun emvError(accessory: PaymentAccessory, transaction: DefaultTransaction, emvErrorType: AbstractCardProcessingModule.EmvErrorType, fallbackStatus: AbstractCardProcessingModule.FallbackStatus?) {
        // The profiling entry is built from the EMV error type and fallback status. The fallback
        // or error decision is left to handleEmvError.
        ProcessingOnDeviceMeasurement.reportEndWithError(profiler, ProcessingOnDeviceMeasurement.informationFromEmvError(transaction, emvErrorType, fallbackStatus))

        paymentWorkflow.handleEmvError(emvErrorType, fallbackStatus)
    }

    override fun alternativeCard(accessory: PaymentAccessory, transaction: DefaultTransaction, cardType: AbstractCardProcessingModule.CardType, magstripeInformation: MagstripeInformation?, isFallback: Boolean) {
        // Only the profiling measurement is closed here; the card type, magstripe data and
        // fallback flag are not acted on.
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "alternative card")
    }

    /**
     * This always answers false. DCC in this flow goes through handleDcc in
     * checkTransactionAllowed instead.
     */
    override fun dccSelection(accessory: PaymentAccessory, transaction: DefaultTransaction): Boolean {
        return false
    }

    override fun switchToShopperLanguage(cardPreferredLanguages: List<Locale>, terminalLanguages: List<Locale>, continueAction: Runnable) {
        // continueAction is passed through unchanged, so the workflow decides when card processing
        // resumes after the language switch.
        paymentWorkflow.performShopperLanguageSwitch(cardPreferredLanguages, terminalLanguages, transaction.accessory, continueAction)
    }

    /**
     * This always answers false, whatever the accessory or transaction.
     */
    override fun continueAfterIdentification(accessory: PaymentAccessory, transaction: DefaultTransaction): Boolean {
        return false
    }

    override fun accountSelection() {
        // The waiting state is published before the request, so observers see
        // AWAITING_CHECKING_SAVINGS_SELECTION while the shopper chooses.
        this.transaction.propagateStateChange(TransactionState.AWAITING_CHECKING_SAVINGS_SELECTION)

        this.transaction.accessory.interactionModule.requestAccountSelection(object : InteractionCheckingSavingsSelectionListener {
            override fun failure(error: MposError) {
                paymentWorkflow.errorTransaction()
            }

            override fun success(selected: InteracAccountType) {
                // The chosen account type is stored on the transaction before the reader is told
                // to continue with it.
                transaction.interacAccountType = selected

                transaction.accessory.cardProcessingModule.continueTransactionWithAccountSelection(transaction, selected)
            }
        })
    }

    override fun cancel(accessory: PaymentAccessory, transaction: DefaultTransaction, cancelReason: AbstractCardProcessingModule.CancelReason) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "cancel")
        val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        val paymentDetailsIccWrapper = PaymentDetailsIccWrapper(paymentDetails)
        // On cancellation, AAC data is kept for the receipt before the reason is mapped by the
        // workflow.
        PaymentIccHelper.applyIccReceiptDetails(paymentDetailsIccWrapper.dataAac, transaction)

        paymentWorkflow.handleCancelReason(cancelReason)
    }

    override fun declined(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        // The profiler message records the status details as they stand before the void changes
        // them.
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "declined by terminal or card, current status: ${transaction.statusDetails}")

        val paymentDetailsIccWrapper = PaymentDetailsIccWrapper(transaction.paymentDetails)
        PaymentIccHelper.applyIccReceiptDetails(paymentDetailsIccWrapper.dataAac, transaction)

        // Any terminal or card decline is voided with the same DECLINED_CARD_OR_TERMINAL_DECLINED
        // code.
        paymentWorkflow.voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED)
    }

    private fun awaitCardRemoval() {
        // POST_PAYMENT is set and AWAITING_CARD_REMOVAL is published before the prompt is shown.
        // Removal detection starts only after the displayer calls back, and display errors are
        // forwarded with their own code.
        paymentWorkflow.updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT)

        transaction.propagateStateChange(TransactionState.AWAITING_CARD_REMOVAL)
        paymentTextDisplayer.displayCardRemoval(transaction.accessory, transaction, Runnable {
            startCardRemovalDetection()
        }, { code, error ->
            paymentWorkflow.errorTransaction(code, error)
        })
    }

    private fun startCardRemovalDetection() {
        paymentWorkflow.updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT)

        // Removal detection runs with the flag set to true. Failure ends the transaction as a
        // terminal error, cancel does nothing on purpose, and success leads on to completion.
        transaction.accessory.cardProcessingModule.detectCardRemoval(object : CardProcessingRemoveCardListener {
            override fun failure(accessory: PaymentAccessory, error: MposError) {
                paymentWorkflow.errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
            }

            override fun cancel(accessory: PaymentAccessory, cancelReason: AbstractCardProcessingModule.CancelReason) {
                //intentional
            }

            override fun success(accessory: PaymentAccessory) {
                proceedToCompletion()
            }
        }, true)

    }

    private fun promptApplicationConfirmation(applicationInformation: ApplicationInformation) {
        // The execution screen shows the type, amount and currency. The reader continues with the
        // chosen application only after this display calls back. Display errors end the
        // transaction with a generic error, and their code and error are dropped.
        paymentTextDisplayer.displayExecution(transaction.accessory, transaction.type, Runnable {
            continueWithSelectedApplication(applicationInformation)
        }, transaction.amount, transaction.currency, { _, _ ->
            paymentWorkflow.errorTransaction()
        })
    }

    private fun continueWithSelectedApplication(selectedApplication: ApplicationInformation) {

        // Success needs no action here. Failure ends the transaction with a generic error, without
        // the reader's MposError.
        transaction.accessory.cardProcessingModule.continueTransactionWithAppSelection(
                transaction,
                selectedApplication,
                object : GenericOperationSuccessFailureListener<PaymentAccessory, DefaultTransaction> {
                    override fun onOperationSuccess(operator: PaymentAccessory, data: DefaultTransaction) {
                    }

                    override fun onOperationFailure(operator: PaymentAccessory, error: MposError) {
                        paymentWorkflow.errorTransaction()
                    }
                })
    }

    private fun requestApplicationSelection(applications: List<ApplicationInformation>) {
        // The prompt is built from the transaction's localization settings for
        // APPLICATION_SELECTION and turned into a centered line array for the reader.
        val applicationSelectionPromptParameters = LocalizationPromptParameters
                .createFromTransaction(transaction, LocalizationPrompt.APPLICATION_SELECTION)
                .build()
        val prompt = LocalizationServer.getInstance().getCenteredLocalizationArray(applicationSelectionPromptParameters)

        // AWAITING_APPLICATION_SELECTION is published before the reader shows the list. A
        // selection failure ends the transaction with a generic error.
        transaction.propagateStateChange(TransactionState.AWAITING_APPLICATION_SELECTION)
        transaction.accessory.interactionModule
            .requestApplicationSelection(applications,
                                         prompt,
                                         object : InteractionApplicationSelectionListener {
                                             override fun success(accessory: Accessory, applications: List<ApplicationInformation>, selected: ApplicationInformation) {
                                                 onApplicationSelected(selected)
                                             }

                                             override fun failure(accessory: Accessory, applications: List<ApplicationInformation>, error: MposError) {
                                                 paymentWorkflow.errorTransaction()
                                             }
                                         })
    }

    private fun onApplicationSelected(applicationInformation: ApplicationInformation) {
        promptApplicationConfirmation(applicationInformation)
    }

    private fun returnApprovedPayment() {
        // This is the only path that calls returnApproved. It runs after the card is removed,
        // publishes AWAITING_COMPLETION, and waits for the completion display to call back.
        paymentWorkflow.updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT)

        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
        paymentTextDisplayer.displayCompletion(transaction.accessory, transaction, Runnable {
            paymentWorkflow.returnApproved()
        })
    }

    private fun proceedToCompletion() {
        returnApprovedPayment()
    }

    // Online authorization is not performed here; the transaction is voided as declined.
    private fun handleOnlineDecline(payment: DefaultTransaction) {
        // The profiler text uses the parameter's status details, but the ICC details, verification
        // and void below act on the property.
        ProcessingOnDeviceMeasurement
                .reportEnd(profiler, "declined by terminal or card, current status: ${payment.statusDetails}")
        val wrapper = PaymentDetailsIccWrapper(transaction.paymentDetails)
        PaymentIccHelper.applyIccReceiptDetails(wrapper.dataArqc, transaction)

        val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        // Detailed verification is recomputed from the transaction, replacing the NONE set in
        // checkTransactionAllowed, before the void is recorded.
        paymentDetails.customerVerificationDetailed = PaymentDetailsCustomerVerificationHelper.getCustomerVerificationDetailed(transaction)
        paymentDetails.addBypassedVerificationMethods(paymentDetails.bypassedVerificationMethods)

        // Online authorization ends with the same void code as a terminal or card decline.
        paymentWorkflow.voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED)
    }
}
