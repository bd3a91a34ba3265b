/*
 * Drives a card payment through the reader's chip (ICC) interface and hands the card's online
 * authorization request to a processor workflow. Control moves as a chain of callbacks:
 * internalStart shows the execution prompt, startCardTransaction opens the chip session, and the
 * nested CardProcessingListener turns reader events such as application selection, online
 * authorization, decline or failure into workflow steps. An online authorization request leads
 * through checkAndStart to a processor workflow fragment. Once that fragment starts, the shopper
 * is asked to remove the card, removal is detected, and the completion prompt ends in
 * returnApproved. Reader approvals, declines, cancellations and failures end in error or void
 * paths, several after copying ICC data onto the receipt.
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
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory
import io.mpos.shared.accessories.modules.listener.InteractionApplicationSelectionListener
import io.mpos.shared.accessories.modules.listener.InteractionCheckingSavingsSelectionListener
import io.mpos.shared.accessories.payment.AbstractPaymentAccessory
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.localization.LocalizationPromptParameters
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.paymentdetails.MagstripeInformation
import io.mpos.shared.processors.TransactionProcessor
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.workflows.PaymentWorkflowState
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes

import java.util.EnumSet
import java.util.Locale

/**
 * textDisplayer drives this workflow's own prompts and receiptUpdater writes ICC data sets (ARQC,
 * TC or AAC) onto the receipt; the other arguments go unchanged to PaymentWorkflow.
 */
internal class PaymentFullEmvWorkflow(processor: TransactionProcessor,
                                                       configuration: Configuration,
                                                       locale: Locale,
                                                       transaction: DefaultTransaction,
                                                       fragmentFactory: TransactionWorkflowFactory,
                                                       private val textDisplayer: PaymentTextDisplayer,
                                                       private val receiptUpdater: IccReceiptApplier,
                                                       profiler: Profiler,
                                                       displayer: PaymentTextDisplayer,
                                                       displayerHelper: PaymentTextDisplayerHelper)
    : PaymentWorkflow(processor, configuration, locale, transaction, fragmentFactory, profiler, displayer, displayerHelper) {

    /**
     * Read once from the transaction at construction, so the transaction must already carry its
     * accessory when the workflow is built; the card module below is taken from it the same way.
     */
    private val accessory: AbstractPaymentAccessory = transaction.accessory
    private val cardProcessingModule: AbstractCardProcessingModule = accessory.cardProcessingModule

    /**
     * Entry point run by the base workflow; customer verification is reset to NONE before any card
     * data is read, so the payment details start with no verification method recorded.
     */
    override fun internalStart() {
        accessory.displayModule.cancelDisplayIdleScreenAfterTimeout()

        val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        paymentDetails.customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.NONE

        executeTransaction()
    }

    private fun executeTransaction() {
        // The state change is published before the prompt, so listeners see AWAITING_EXECUTION
        // while the reader shows the amount; the card session starts only from the prompt's
        // success callback, and a prompt error goes to errorTransaction.
        transaction.propagateStateChange(TransactionState.AWAITING_EXECUTION)
        textDisplayer.displayExecution(accessory, transaction.type,
                { startCardTransaction() },
                transaction.amount,
                transaction.currency,
                ::errorTransaction)
    }

    private fun startCardTransaction() {
        // Opens a profiler measurement that the card listener's callbacks later close with
        // reportEnd or reportEndWithError, each labelled by its outcome.
        ProcessingOnDeviceMeasurement.reportBegin(profiler, "PaymentFullEmvRefundWorkflow")

        // The interface set limits the session to ICC only; ListenerProvider returns the same
        // CardProcessingListener whatever argument the module passes to it.
        cardProcessingModule.startTransaction(transaction, false, aidEvaluator,
                behaviors, EnumSet.of(AbstractCardProcessingModule.ActiveInterface.ICC), ListenerProvider(CardProcessingListener(this)))
    }

    private fun startWorkflowFragment() {
        // Marks the workflow as in payment before the processor fragment is created; the fragment
        // is stored in workflowFragment before start() is called on it.
        updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT)

        val workflowFragment = fragmentFactory.createProcessorWorkflow(transaction, this, transactionProcessor, object : DefaultPaymentListener() {
            // The processor's start is the signal to move on to card removal; approval itself
            // comes only after removal and the completion prompt.
            override fun onStarted() {
                propagateCardRemoval()
            }

            // Reaching onFinished is handled as an invalid server response rather than a success,
            // because this workflow completes through onStarted and the card removal chain.
            override fun onFinished() {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_RESPONSE,
                        DefaultMposError(ErrorType.SERVER_INVALID_RESPONSE, "Server response indicated an invalid state"))
            }

            override fun onFailed(error: MposError) {
                errorTransaction(error)
            }

            override fun onUnhandledFailure(error: MposError) {
                errorTransaction(error)
            }

            override fun onTransactionUpdated(transaction: DefaultTransaction, oldTransaction: DefaultTransaction) {

            }

            // A processor cancel copies the AAC data onto the receipt before voiding, the same
            // data set the reader's decline and cancel paths use.
            override fun onCancelled() {
                val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails

                PaymentIccHelper.applyIccReceiptDetails(PaymentDetailsIccWrapper(paymentDetails).dataAac,
                        transaction)

                voidTransaction()
            }
        })

        this.workflowFragment = workflowFragment

        workflowFragment.start()
    }

    private fun propagateCardRemoval() {
        // Each post-payment step sets POST_PAYMENT again before it acts.
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT)

        transaction.propagateStateChange(TransactionState.AWAITING_CARD_REMOVAL)

        // Removal detection waits for the prompt's success callback; a display error passes its
        // status code and error straight to errorTransaction.
        textDisplayer.displayCardRemoval(accessory,
                transaction,
                { awaitCardRemoval() },
                { code, error -> errorTransaction(code, error) })
    }

    private fun awaitCardRemoval() {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT)
        // The trailing true goes to the module as it is; only success moves on to completion, and
        // a failure ends with a terminal error code.
        cardProcessingModule.detectCardRemoval(object : CardProcessingRemoveCardListener {
            override fun success(accessory: PaymentAccessory) {
                awaitCompletion()
            }

            override fun cancel(accessory: PaymentAccessory, cancelReason: AbstractCardProcessingModule.CancelReason) {

            }

            override fun failure(accessory: PaymentAccessory, error: MposError) {
                errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
            }
        }, true)
    }

    private fun awaitCompletion() {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT)
        // This is the only path in the workflow that reaches returnApproved, and it waits for the
        // completion prompt's callback.
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)

        textDisplayer.displayCompletion(accessory, transaction) {
            returnApproved()
        }
    }

    /**
     * Called from onlineAuthorization once the reader has produced its request. For example, a
     * scheme and source that the processing options reject for this transaction type fall back
     * with CARD_NOT_SUPPORTED without contacting the processor. An allowed card has verification
     * reset to NONE and runs handleDcc with false before the processor fragment starts.
     */
    private fun checkAndStart() {
        val processingOptionsContainer = configuration.processingOptionsContainer

        val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        if (processingOptionsContainer.isTransactionAllowed(paymentDetails.scheme,
                        paymentDetails.source,
                        transaction.type)) {
            paymentDetails.customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.NONE

            handleDcc(false) {
                startWorkflowFragment()
            }
        } else {
            returnFallback(FallbackReason.CARD_NOT_SUPPORTED)
        }
    }

    /**
     * Resumes the paused reader session with the chosen application; success is ignored because
     * further progress arrives through CardProcessingListener, while any failure errors the
     * transaction.
     */
    private fun continueWithAppSelection(application: ApplicationInformation) {
        cardProcessingModule.continueTransactionWithAppSelection(transaction, application,
                GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener({_, _ ->}, {_, _ ->
            errorTransaction()
        }))
    }

    /**
     * Shows the execution prompt again for the chosen application, and the reader continues only
     * from that prompt's success callback.
     */
    private fun startWithApplication(application: ApplicationInformation) {
        textDisplayer.displayExecution(transaction.accessory, transaction.type,
                { continueWithAppSelection(application) },
                transaction.amount, transaction.currency, ::errorTransaction)
    }

    /**
     * Builds centred localized prompt lines for application selection from the transaction,
     * publishes AWAITING_APPLICATION_SELECTION, then lets the shopper pick on the accessory; a
     * failed pick errors the transaction.
     */
    private fun showApplicationSelection(applications: List<ApplicationInformation>) {
        val parameters = LocalizationPromptParameters
                .createFromTransaction(transaction, LocalizationPrompt.APPLICATION_SELECTION)
                .build()

        val messages = LocalizationServer.getInstance().getCenteredLocalizationArray(parameters)

        transaction.propagateStateChange(TransactionState.AWAITING_APPLICATION_SELECTION)

        transaction.accessory.interactionModule.requestApplicationSelection(applications, messages,
                object : InteractionApplicationSelectionListener {
                    override fun success(accessory: Accessory, applications: List<ApplicationInformation>, application: ApplicationInformation) {
                        startWithApplication(application)
                    }

                    override fun failure(accessory: Accessory, applications: List<ApplicationInformation>, error: MposError) {
                        errorTransaction()
                    }
                })

    }

    /**
     * Function object that ignores its argument and returns the listener given at construction, so
     * every call yields the same instance.
     */
    private class ListenerProvider internal constructor(val listener: CardProcessingListener) : (Any?) -> CardProcessingStartTransactionListener {

        override fun invoke(p1: Any?): CardProcessingStartTransactionListener {
            return listener
        }

    }

    /**
     * Receives reader events for this workflow's chip session and maps each one onto a workflow
     * step; being nested in the workflow, it can reach the workflow's private members.
     */
    private class CardProcessingListener(private val workflow: PaymentFullEmvWorkflow) : CardProcessingStartTransactionListener {
        /**
         * Stores the shopper's chosen account type on the transaction before telling the reader to
         * continue with that type.
         */
        class AccountSelectionListener(val workflow: PaymentFullEmvWorkflow) : InteractionCheckingSavingsSelectionListener {

            override fun success(accountType: InteracAccountType) {
                workflow.transaction.interacAccountType = accountType

                workflow.transaction.accessory.cardProcessingModule.continueTransactionWithAccountSelection(workflow.transaction, accountType)
            }

            override fun failure(error: MposError) {
                workflow.errorTransaction()
            }

        }

        override fun appSelection(accessory: PaymentAccessory, transaction: DefaultTransaction, applications: List<ApplicationInformation>) {
            workflow.showApplicationSelection(applications)
        }

        override fun manualApplicationSelection(accessory: PaymentAccessory, transaction: DefaultTransaction) {
            //not supported for full EMV
        }

        override fun accountSelection() {
            workflow.transaction.accessory.interactionModule.requestAccountSelection(AccountSelectionListener(workflow))
        }

        /**
         * Always answers false; the workflow's own DCC step runs later, inside checkAndStart.
         */
        override fun dccSelection(accessory: PaymentAccessory, transaction: DefaultTransaction): Boolean {
            return false
        }

        /**
         * The ARQC data is written to the receipt before checkAndStart, so receipt details exist
         * even if the card is then refused with a fallback.
         */
        override fun onlineAuthorization(accessory: PaymentAccessory, transaction: DefaultTransaction) {
            val iccData = PaymentDetailsIccWrapper(workflow.transaction.paymentDetails)

            workflow.receiptUpdater.applyReceiptDetailsFromICCData(iccData.dataArqc, workflow.transaction)

            ProcessingOnDeviceMeasurement.reportEnd(workflow.profiler, "evaluate card")

            workflow.checkAndStart()
        }

        /**
         * Answers true so the reader keeps going after identification; if identified is then
         * called, the card is treated as unsupported and the workflow falls back.
         */
        override fun continueAfterIdentification(accessory: PaymentAccessory, transaction: DefaultTransaction): Boolean {
            return true
        }

        override fun identified(accessory: PaymentAccessory, transaction: DefaultTransaction) {
            ProcessingOnDeviceMeasurement.reportEnd(workflow.profiler, "card not supported")
            workflow.returnFallback(FallbackReason.CARD_NOT_SUPPORTED)
        }

        override fun pinUpdate(accessory: PaymentAccessory, transaction: DefaultTransaction, pinInformation: PinInformation, pinErrors: Array<out String>) {
            workflow.textDisplayer.displayPinUpdate(accessory, pinInformation)
        }

        /**
         * An offline approval from the reader is not accepted: the TC data still goes onto the
         * receipt, but the transaction ends with ERROR_APPROVED_OFFLINE.
         */
        override fun approved(accessory: PaymentAccessory, transaction: DefaultTransaction) {
            ProcessingOnDeviceMeasurement.reportEnd(workflow.profiler, "approved")
            //not supported in full emv
            val iccData = PaymentDetailsIccWrapper(transaction.paymentDetails)
            workflow.receiptUpdater.applyReceiptDetailsFromICCData(iccData.dataTc, transaction)

            workflow.errorTransaction(TransactionStatusDetailsCodes.ERROR_APPROVED_OFFLINE, DefaultMposError(ErrorType.ACCESSORY_ERROR,
                    "The reader incorrectly approved the transaction offline"))
        }

        /**
         * A card or terminal decline voids the transaction with
         * DECLINED_CARD_OR_TERMINAL_DECLINED, after the AAC data is written to the receipt.
         */
        override fun declined(accessory: PaymentAccessory, transaction: DefaultTransaction) {
            ProcessingOnDeviceMeasurement.reportEnd(workflow.profiler, "declined by terminal or card, current status: " + transaction.statusDetails)

            val iccData = PaymentDetailsIccWrapper(transaction.paymentDetails)
            workflow.receiptUpdater.applyReceiptDetailsFromICCData(iccData.dataAac, transaction)

            workflow.voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED)
        }

        /**
         * The profiler records details built from the error type and fallback status before
         * handleEmvError takes over.
         */
        override fun emvError(accessory: PaymentAccessory, transaction: DefaultTransaction, emvErrorType: AbstractCardProcessingModule.EmvErrorType, fallbackStatus: AbstractCardProcessingModule.FallbackStatus) {
            ProcessingOnDeviceMeasurement.reportEndWithError(workflow.profiler,
                    ProcessingOnDeviceMeasurement.informationFromEmvError(transaction, emvErrorType, fallbackStatus))

            workflow.handleEmvError(emvErrorType, fallbackStatus)
        }

        override fun alternativeCard(accessory: PaymentAccessory,
                                     transaction: DefaultTransaction,
                                     cardType: AbstractCardProcessingModule.CardType,
                                     magstripeInformation: MagstripeInformation,
                                     forced: Boolean) {
            ProcessingOnDeviceMeasurement.reportEnd(workflow.profiler, "alternative card")
        }

        override fun switchToShopperLanguage(cardPreferredLanguages: MutableList<Locale>,
                                             terminalLanguages: MutableList<Locale>,
                                             continueAction: Runnable) {
            workflow.performShopperLanguageSwitch(cardPreferredLanguages, terminalLanguages,
                    workflow.accessory, continueAction)
        }

        /**
         * Cancellation writes the AAC data to the receipt, then handleCancelReason picks the
         * outcome from the reason.
         */
        override fun cancel(accessory: PaymentAccessory, transaction: DefaultTransaction, cancelReason: AbstractCardProcessingModule.CancelReason) {
            ProcessingOnDeviceMeasurement.reportEnd(workflow.profiler, "cancel")

            val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails

            workflow.receiptUpdater.applyReceiptDetailsFromICCData(
                    PaymentDetailsIccWrapper(paymentDetails).dataAac, transaction)

            workflow.handleCancelReason(cancelReason)
        }

        /**
         * The status code is chosen in order: a transaction already in ERROR keeps its own code;
         * otherwise a low-battery error maps to ERROR_TERMINAL_BATTERY_LOW; anything else becomes
         * ERROR_TERMINAL_ERROR. For example, a battery error while the status is not yet ERROR
         * gives the battery code, but the same error after the status became ERROR keeps the
         * existing code.
         */
        override fun failure(accessory: PaymentAccessory, transaction: DefaultTransaction, error: MposError) {
            ProcessingOnDeviceMeasurement.reportEndWithError(workflow.profiler, "failed", transaction)

            val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails
            val iccData = PaymentDetailsIccWrapper(paymentDetails)
            workflow.receiptUpdater.applyReceiptDetailsFromICCData(iccData.dataAac, transaction)

            if (transaction.status == TransactionStatus.ERROR) {
                workflow.errorTransaction(transaction.statusDetails.code, error)
            } else if (error.errorType == ErrorType.ACCESSORY_BATTERY_LOW) {
                workflow.errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_BATTERY_LOW, error)
            } else {
                workflow.errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
            }
        }
    }
}
