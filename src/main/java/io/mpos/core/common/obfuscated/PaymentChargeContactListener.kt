/*
 * The card processing module drives this listener. Each callback either pushes the payment forward
 * through the shared PaymentWorkflow or ends it there, and most of them first apply the chip data
 * for that outcome (ARQC, TC or AAC) through PaymentIccHelper.applyIccReceiptDetails. Its only
 * state of its own is whether an online request has happened, which decides how a later approval
 * or decline is treated. Shopper prompts for application, account, PIN and language go through the
 * accessory's interaction module and the text displayer. Once the workflow reaches a result, the
 * acknowledge callbacks wait for card removal and the completion screen before reporting done.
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
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.provider.ProcessingOptionsContainer
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.transactions.TransactionFlags
import io.mpos.shared.workflows.PaymentWorkflowState
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes
import java.util.Locale

/**
 * Card processing listener for a charge with the chip inserted (full EMV). The card's online
 * request goes to the processor and the answer back to the card; the card's second decision then
 * ends the payment: approval goes on to signature or completion, decline voids the transaction.
 * An approval before any online request is an error, since charges always go online.
 */
class PaymentChargeContactListener(
        val transaction: DefaultTransaction,
        private val profiler: Profiler,
        private val paymentTextDisplayer: PaymentTextDisplayer,
        private val paymentTextDisplayerHelper: PaymentTextDisplayerHelper,
        private val processingOptionsContainer: ProcessingOptionsContainer,
        val paymentWorkflow: PaymentWorkflow) : CardProcessingDoneListener {

    /**
     * Set only by onlineAuthorization and never cleared here. Without it, an offline approval
     * could not be told apart from one after the online answer, and a decline would not know which
     * cryptogram round it came from.
     */
    private var onlineRequested = false

    /**
     * Two transactions meet here. The parameter supplies the ARQC data and the bypassed
     * verification methods from its payment details, while this.transaction, the one the workflow
     * uses, receives them.
     */
    override fun onlineAuthorization(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "online auth", this.transaction)
        // Recorded first, before the support check, so it is true even when the check below ends
        // in a fallback.
        onlineRequested = true
        this.transaction.approvalType = TransactionFlags.ApprovalType.ONLINE
        PaymentIccHelper.applyIccReceiptDetails(PaymentDetailsIccWrapper(transaction.paymentDetails).dataArqc, this.transaction)

        val paymentDetails = this.transaction.paymentDetails as DefaultPaymentDetails
        paymentDetails.customerVerificationDetailed = PaymentDetailsCustomerVerificationHelper.getCustomerVerificationDetailed(this.transaction)
        paymentDetails.addBypassedVerificationMethods((transaction.paymentDetails as DefaultPaymentDetails).bypassedVerificationMethods)

        // The scheme, source and type are checked only after the details are filled in. A
        // combination the processing options reject hands back a card-not-supported fallback
        // instead of running the workflow.
        if (!processingOptionsContainer.isTransactionAllowed(paymentDetails.scheme, paymentDetails.source, this.transaction.type)) {
            paymentWorkflow.returnFallback(FallbackReason.CARD_NOT_SUPPORTED)
            return
        }
        paymentWorkflow.execute()
    }

    /**
     * The card's approval after the online answer: a pending transaction still needs the
     * signature or identification, an approved one only the completion.
     */
    override fun approved(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "approved", transaction)
        PaymentIccHelper.applyIccReceiptDetails(PaymentDetailsIccWrapper(transaction.paymentDetails).dataTc, transaction)

        // With the flag still false, the approval is ended as an error transaction with
        // ERROR_APPROVED_OFFLINE and an accessory error instead of being approved.
        if (!onlineRequested) {
            paymentWorkflow.errorTransaction(TransactionStatusDetailsCodes.ERROR_APPROVED_OFFLINE,
                    DefaultMposError(ErrorType.ACCESSORY_ERROR, "The reader incorrectly approved the transaction offline"))
            return
        }
        // The branch reads the status of this.transaction, not the parameter's. PENDING still
        // needs the signature step, APPROVED or ACCEPTED completes, and anything else, for example
        // DECLINED, is voided as a card or terminal decline even though the card approved.
        when (this.transaction.status) {
            // A confirmed signature goes to the finalize step; a refusal aborts with the
            // merchant-aborted code.
            TransactionStatus.PENDING -> paymentWorkflow.signature({ confirmed ->
                if (confirmed) {
                    paymentWorkflow.step6_finalize()
                } else {
                    paymentWorkflow.abortTransaction(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED)
                }
            }, object : DefaultPaymentListener() {
                // A failure inside the signature step that the step itself does not handle ends
                // the transaction as an error.
                override fun onUnhandledFailure(error: MposError) = paymentWorkflow.errorTransaction(error)
            })
            TransactionStatus.APPROVED, TransactionStatus.ACCEPTED -> paymentWorkflow.returnApproved()
            else -> paymentWorkflow.voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED)
        }
    }

    override fun declined(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "declined by terminal or card, current status: ${transaction.statusDetails}")
        PaymentIccHelper.applyIccReceiptDetails(PaymentDetailsIccWrapper(transaction.paymentDetails).dataAac, transaction)

        // Before any online request, the decline came from the card's first cryptogram and gets
        // the 1st Gen AC code; after it, the decline gets the plain card or terminal decline code.
        paymentWorkflow.voidTransaction(if (onlineRequested) {
            TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED
        } else {
            TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED_1ST_GEN_AC
        })
    }

    override fun failure(accessory: PaymentAccessory, transaction: DefaultTransaction, error: MposError) {
        ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
        PaymentIccHelper.applyIccReceiptDetails(PaymentDetailsIccWrapper(transaction.paymentDetails).dataAac, transaction)

        // The code is chosen in order. A parameter transaction already in ERROR keeps its own
        // status details code; otherwise a low-battery accessory error maps to
        // ERROR_TERMINAL_BATTERY_LOW and every other error to ERROR_TERMINAL_ERROR. The error is
        // passed along in each case.
        paymentWorkflow.errorTransaction(if (transaction.status == TransactionStatus.ERROR)
            transaction.statusDetails.code else if (error.errorType == ErrorType.ACCESSORY_BATTERY_LOW) TransactionStatusDetailsCodes.ERROR_TERMINAL_BATTERY_LOW else TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR,
                error)
    }

    override fun cancel(accessory: PaymentAccessory, transaction: DefaultTransaction, cancelReason: AbstractCardProcessingModule.CancelReason) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "cancel", transaction)
        PaymentIccHelper.applyIccReceiptDetails(PaymentDetailsIccWrapper(transaction.paymentDetails).dataAac, transaction)
        paymentWorkflow.handleCancelReason(cancelReason)
    }

    /**
     * Unlike the other endings, no chip data is applied here; the error type and fallback status
     * go to the workflow to decide.
     */
    override fun emvError(accessory: PaymentAccessory, transaction: DefaultTransaction, emvErrorType: AbstractCardProcessingModule.EmvErrorType, fallbackStatus: AbstractCardProcessingModule.FallbackStatus?) {
        ProcessingOnDeviceMeasurement.reportEndWithError(profiler, ProcessingOnDeviceMeasurement.informationFromEmvError(transaction, emvErrorType, fallbackStatus))
        paymentWorkflow.handleEmvError(emvErrorType, fallbackStatus)
    }

    /**
     * Every identification reported through this callback becomes a card-not-supported fallback.
     */
    override fun identified(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "card not supported", transaction)
        paymentWorkflow.returnFallback(FallbackReason.CARD_NOT_SUPPORTED)
    }

    /**
     * This is the same processing-options check as in onlineAuthorization, but made on the
     * parameter's payment details.
     */
    override fun continueAfterIdentification(accessory: PaymentAccessory, transaction: DefaultTransaction): Boolean =
        processingOptionsContainer.isTransactionAllowed(transaction.paymentDetails.scheme, transaction.paymentDetails.source, transaction.type)

    /**
     * The currency decision is left to the workflow, which continues the card flow, and true is
     * returned in every case.
     */
    override fun dccSelection(accessory: PaymentAccessory, transaction: DefaultTransaction): Boolean {
        paymentWorkflow.handleIccWorkflowDccRequestAndContinue(accessory)
        return true
    }

    /**
     * The flag is set on the parameter's details before the fallback, so whoever handles
     * WAITING_FOR_CARD_ICC_ONLY can see that manual application selection was asked for.
     */
    override fun manualApplicationSelection(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        (transaction.paymentDetails as DefaultPaymentDetails).manualApplicationSelection = true
        paymentWorkflow.returnFallback(FallbackReason.WAITING_FOR_CARD_ICC_ONLY)
    }

    override fun alternativeCard(accessory: PaymentAccessory, transaction: DefaultTransaction, cardType: AbstractCardProcessingModule.CardType, magstripeInformation: MagstripeInformation?, isFallback: Boolean) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "alternative card", transaction)
    }

    /**
     * The state change goes out before the PIN display update, so observers see AWAITING_PIN while
     * the display changes.
     */
    override fun pinUpdate(accessory: PaymentAccessory, transaction: DefaultTransaction, pinUpdate: PinInformation, text: Array<String>?) {
        this.transaction.propagateStateChange(TransactionState.AWAITING_PIN)
        paymentTextDisplayer.displayPinUpdate(accessory, pinUpdate)
    }

    override fun switchToShopperLanguage(cardPreferredLanguages: List<Locale>, terminalLanguages: List<Locale>, continueAction: Runnable) {
        paymentWorkflow.performShopperLanguageSwitch(cardPreferredLanguages, terminalLanguages, transaction.accessory, continueAction)
    }

    override fun appSelection(accessory: PaymentAccessory, transaction: DefaultTransaction, applications: List<ApplicationInformation>) {
        // The prompt is localized from this.transaction and passed with the candidates to the
        // interaction module.
        val prompt = LocalizationServer.getInstance().getCenteredLocalizationArray(LocalizationPromptParameters
                .createFromTransaction(this.transaction, LocalizationPrompt.APPLICATION_SELECTION)
                .build())
        // State is announced before the request because an interaction module may answer
        // synchronously, as the mock one does, and its answer already continues the card flow.
        this.transaction.propagateStateChange(TransactionState.AWAITING_APPLICATION_SELECTION)
        this.transaction.accessory.interactionModule.requestApplicationSelection(applications, prompt, object : InteractionApplicationSelectionListener {
            override fun success(accessory: Accessory, applications: List<ApplicationInformation>, selected: ApplicationInformation) {
                continueWithApplication(selected)
            }

            override fun failure(accessory: Accessory, applications: List<ApplicationInformation>, error: MposError) {
                paymentWorkflow.errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
            }
        })
    }

    /**
     * The chosen application goes back to the card processing module. Success needs no action
     * here, and a failure ends the transaction as a terminal error.
     */
    private fun continueWithApplication(selected: ApplicationInformation) {
        this.transaction.accessory.cardProcessingModule.continueTransactionWithAppSelection(this.transaction, selected,
                object : GenericOperationSuccessFailureListener<PaymentAccessory, DefaultTransaction> {
                    override fun onOperationSuccess(operator: PaymentAccessory, data: DefaultTransaction) {
                    }

                    override fun onOperationFailure(operator: PaymentAccessory, error: MposError) {
                        paymentWorkflow.errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
                    }
                })
    }

    override fun accountSelection() {
        transaction.propagateStateChange(TransactionState.AWAITING_CHECKING_SAVINGS_SELECTION)
        transaction.accessory.interactionModule.requestAccountSelection(object : InteractionCheckingSavingsSelectionListener {
            override fun failure(error: MposError) {
                paymentWorkflow.errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
            }

            // The choice is stored on the transaction before the card flow resumes, so later steps
            // can read the account type.
            override fun success(selected: InteracAccountType) {
                transaction.interacAccountType = selected
                transaction.accessory.cardProcessingModule.continueTransactionWithAccountSelection(transaction, selected)
            }
        })
    }

    // The outcome is reported only once the card is out of the reader and the final status shown.

    override fun acknowledge(done: () -> Unit) = removeCardThenComplete(done)

    override fun acknowledgeError(error: MposError, done: () -> Unit) = removeCardThenComplete(done)

    override fun acknowledgeAbort(done: () -> Unit) = removeCardThenComplete(done)

    /**
     * Three paths lead to done. Without an accessory it runs at once and nothing is shown. With no
     * card present the completion screen is shown first. With a card present, the removal prompt,
     * removal detection and then the completion screen come first.
     */
    private fun removeCardThenComplete(done: () -> Unit) {
        val accessory = transaction.accessory
        if (accessory == null) {
            done()
            return
        }
        // The workflow is marked as post payment before any prompt, whether or not a card is
        // present.
        paymentWorkflow.updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT)
        if (!accessory.isCardPresent) {
            showCompletion(done)
            return
        }
        transaction.propagateStateChange(TransactionState.AWAITING_CARD_REMOVAL)
        // Every result of the removal step (success, cancel, failure, or a failing removal
        // display) still goes on to the completion screen, so no removal outcome skips it.
        paymentTextDisplayer.displayCardRemoval(accessory, transaction, Runnable {
            accessory.cardProcessingModule.detectCardRemoval(object : CardProcessingRemoveCardListener {
                override fun success(accessory: PaymentAccessory) = showCompletion(done)

                override fun cancel(accessory: PaymentAccessory, cancelReason: AbstractCardProcessingModule.CancelReason) = showCompletion(done)

                override fun failure(accessory: PaymentAccessory, error: MposError) = showCompletion(done)
            }, true)
        }, { _, _ -> showCompletion(done) })
    }

    private fun showCompletion(done: () -> Unit) {
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
        // done runs as the display's callback, so the caller hears of the outcome only after the
        // completion text has been shown.
        paymentTextDisplayer.displayCompletion(transaction.accessory, transaction, Runnable { done() })
    }
}
