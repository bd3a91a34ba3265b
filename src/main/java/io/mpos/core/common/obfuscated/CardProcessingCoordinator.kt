/*
 * Receives the card processing module's events for a tap and routes each one into the payment
 * workflow. A cryptogram result goes through processCryptogram, then the currency conversion offer
 * via handleDcc, then verifyCardholder, which may run requestOnlinePin, and finally execute, which
 * sends the payment to the processor and maps the answer to approval, signature, decline or error.
 * Declines, failures, cancels, EMV errors and unsupported cards go straight to the matching
 * workflow method. requestOnlinePin can run twice: once before the processor call and again when
 * the processor asks for a PIN.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.paymentdetails.InteracAccountType
import io.mpos.paymentdetails.PaymentDetailsSource
import io.mpos.paymentdetails.PinInformation
import io.mpos.paymentdetails.PinInformationStatus
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.accessories.modules.listener.InteractionApplicationSelectionListener
import io.mpos.shared.accessories.modules.listener.InteractionCheckingSavingsSelectionListener
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.PaymentDetailsCustomerVerificationHelper
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.localization.LocalizationPromptParameters
import io.mpos.shared.localization.LocalizationServer
import io.mpos.shared.paymentdetails.BypassedVerificationMethod
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.DefaultPinInformation
import io.mpos.shared.paymentdetails.MagstripeInformation
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed
import io.mpos.shared.paymentdetails.PaymentDetailsFallbackReason
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer
import io.mpos.shared.provider.CardHelper
import io.mpos.shared.provider.ProcessingOptionsContainer
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatusDetailsCodes
import java.util.Locale

/**
 * Card processing listener for a contactless charge or verification. The card decides in one
 * step; its cryptogram (online request or offline approval) is then checked against the
 * processing options, offered for currency conversion, verified with an online PIN where the card
 * asks for one, and sent to the processor, whose answer ends the payment.
 */
class CardProcessingCoordinator(
        val transaction: DefaultTransaction,
        private val profiler: Profiler,
        private val paymentTextDisplayer: PaymentTextDisplayer,
        private val paymentTextDisplayerHelper: PaymentTextDisplayerHelper,
        private val processingOptionsContainer: ProcessingOptionsContainer,
        val paymentWorkflow: PaymentWorkflow,
        private val fragmentFactory: TransactionWorkflowFactory) : CardProcessingDoneListener {

    /**
     * The ARQC data of the card's payment details is the cryptogram passed on.
     */
    override fun onlineAuthorization(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "online auth", transaction)
        processCryptogram(PaymentDetailsIccWrapper(transaction.paymentDetails).dataArqc, transaction)
    }

    /**
     * An offline approval passes on the TC data instead; from here both results take the same
     * path.
     */
    override fun approved(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "approved", transaction)
        processCryptogram(PaymentDetailsIccWrapper(transaction.paymentDetails).dataTc, transaction)
    }

    /**
     * this.transaction is the workflow's transaction, and cardTransaction is the one the module
     * reported on; the two may be different objects.
     */
    private fun processCryptogram(data: Array<out Any>?, cardTransaction: DefaultTransaction) {
        // Receipt fields from the cryptogram data are always written into the workflow's
        // transaction, whichever transaction reported the result.
        PaymentIccHelper.applyIccReceiptDetails(data, this.transaction)
        val paymentDetails = this.transaction.paymentDetails as DefaultPaymentDetails
        paymentDetails.customerVerificationDetailed = PaymentDetailsCustomerVerificationHelper.getCustomerVerificationDetailed(this.transaction)
        // This is an identity check, not equality. When the module reported on another object, the
        // verification methods it bypassed are copied so the payment keeps them.
        if (cardTransaction !== this.transaction) {
            paymentDetails.addBypassedVerificationMethods((cardTransaction.paymentDetails as DefaultPaymentDetails).bypassedVerificationMethods)
        }

        // Scheme, source and type are checked again after the card has decided. A combination that
        // is not allowed ends here through returnFallback with CARD_NOT_SUPPORTED, and nothing is
        // sent to the processor.
        if (!processingOptionsContainer.isTransactionAllowed(paymentDetails.scheme, paymentDetails.source, this.transaction.type)) {
            paymentWorkflow.returnFallback(FallbackReason.CARD_NOT_SUPPORTED)
            return
        }
        // Verification starts only once the conversion offer is done.
        paymentWorkflow.handleDcc(true) { verifyCardholder() }
    }

    /**
     * An online PIN the card asked for is entered before the processor is called, unless the
     * card data already carries it. A bypassed PIN is recorded and the payment goes on without it.
     */
    private fun verifyCardholder() {
        // A PIN is requested only for PIN_ONLINE without PIN data. For example, a card that chose
        // signature, or online PIN data already in the ICC information, goes straight to execute.
        // A null iccInformation counts as no PIN data.
        val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        if (paymentDetails.customerVerificationDetailed != PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE
                || PaymentDetailsIccWrapper(paymentDetails).iccInformation?.pinData != null) {
            execute()
            return
        }
        requestOnlinePin()
    }

    private fun requestOnlinePin() {
        // If the accessory cannot take a PIN, the payment falls back with CARD_NOT_SUPPORTED
        // instead of going online without one.
        if (!PaymentIccHelper.isPinReady(transaction.accessory)) {
            paymentWorkflow.returnFallback(FallbackReason.CARD_NOT_SUPPORTED)
            return
        }
        // The transaction state and the accessory display are updated before the PIN step starts.
        transaction.propagateStateChange(TransactionState.AWAITING_PIN)
        paymentTextDisplayer.displayPinUpdate(transaction.accessory,
                DefaultPinInformation(PinInformationStatus.STARTED, PinInformation.PinType.ONLINE, 0))
        // The step is started as soon as it is created. Its listener maps an entered PIN to
        // execute, a cancel to abortTransaction and a bypass to a processor call without
        // verification.
        fragmentFactory.createRefundWorkflow(transaction, paymentWorkflow, true, object : DefaultPaymentListener() {
            override fun onAuthorized() = execute()

            override fun onDeclined() = paymentWorkflow.abortTransaction()

            // A bypass sets the verification to NONE and records PIN as bypassed before the
            // processor is called, so the request carries no PIN.
            override fun onCompleted() {
                val details = transaction.paymentDetails as DefaultPaymentDetails
                details.customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.NONE
                details.addBypassedVerificationMethods(listOf(BypassedVerificationMethod.PIN))
                execute()
            }

            // Failures of the PIN step are recorded with the terminal error code.
            override fun onUnhandledFailure(error: MposError) =
                paymentWorkflow.errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
        }).start()
    }

    /**
     * The processor's approval completes the payment, a pending answer still needs signature or
     * identification, and a decline is reported as such.
     */
    private fun execute() {
        // The processor's answer maps as follows: onStarted approves after the completion display,
        // onFinished asks for a signature, onCancelled declines, onFailed reports the server as
        // unavailable, and onOnlinePinRequested starts another PIN round.
        paymentWorkflow.execute(object : DefaultPaymentListener() {
            override fun onStarted() = showCompletion { paymentWorkflow.returnApproved() }

            // Only a confirmed signature finalizes the payment. An unconfirmed one aborts with
            // ABORTED_MERCHANT_ABORTED, and a failure inside the signature step goes to
            // errorTransaction without a status code.
            override fun onFinished() = paymentWorkflow.signature({ confirmed ->
                if (confirmed) {
                    paymentWorkflow.step6_finalize()
                } else {
                    paymentWorkflow.abortTransaction(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED)
                }
            }, object : DefaultPaymentListener() {
                override fun onUnhandledFailure(error: MposError) = paymentWorkflow.errorTransaction(error)
            })

            override fun onCancelled() = showCompletion {
                // A decline uses the transaction's own error when one is set, and otherwise a
                // generic TRANSACTION_DECLINED error.
                paymentWorkflow.returnFailure(transaction.error ?: DefaultMposError(ErrorType.TRANSACTION_DECLINED, "The transaction was declined online"))
            }

            override fun onFailed(error: MposError) =
                paymentWorkflow.errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_UNAVAILABLE, error)

            override fun onUnhandledFailure(error: MposError) = paymentWorkflow.errorTransaction(error)

            // When the processor asks for a PIN, requestOnlinePin runs again; once the PIN is
            // entered, execute sends the payment a second time.
            override fun onOnlinePinRequested(transaction: DefaultTransaction) = requestOnlinePin()
        })
    }

    /**
     * Approval and decline both pass through here. The state becomes AWAITING_COMPLETION, and the
     * given action runs only when the displayer calls the Runnable back after showing the
     * completion.
     */
    private fun showCompletion(then: () -> Unit) {
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
        paymentTextDisplayer.displayCompletion(transaction.accessory, transaction, Runnable { then() })
    }

    override fun declined(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "declined by terminal or card, current status: ${transaction.statusDetails}")
        // A decline by card or terminal keeps the AAC data for the receipt, then voids the
        // transaction with the first-generation AC decline code.
        PaymentIccHelper.applyIccReceiptDetails(PaymentDetailsIccWrapper(transaction.paymentDetails).dataAac, transaction)
        paymentWorkflow.voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED_1ST_GEN_AC)
    }

    override fun failure(accessory: PaymentAccessory, transaction: DefaultTransaction, error: MposError) {
        ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
        // A low battery gets its own status code; every other accessory error is recorded as a
        // terminal error.
        paymentWorkflow.errorTransaction(if (error.errorType == ErrorType.ACCESSORY_BATTERY_LOW)
            TransactionStatusDetailsCodes.ERROR_TERMINAL_BATTERY_LOW else TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
    }

    override fun cancel(accessory: PaymentAccessory, transaction: DefaultTransaction, cancelReason: AbstractCardProcessingModule.CancelReason) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "cancel", transaction)
        paymentWorkflow.handleCancelReason(cancelReason)
    }

    override fun emvError(accessory: PaymentAccessory, transaction: DefaultTransaction, emvErrorType: AbstractCardProcessingModule.EmvErrorType, fallbackStatus: AbstractCardProcessingModule.FallbackStatus?) {
        ProcessingOnDeviceMeasurement.reportEndWithError(profiler, ProcessingOnDeviceMeasurement.informationFromEmvError(transaction, emvErrorType, fallbackStatus))
        paymentWorkflow.handleEmvError(emvErrorType, fallbackStatus)
    }

    /**
     * A card swiped or inserted instead of tapped is handed back to the workflow with fresh
     * details for its interface.
     */
    override fun alternativeCard(accessory: PaymentAccessory, transaction: DefaultTransaction, cardType: AbstractCardProcessingModule.CardType, magstripeInformation: MagstripeInformation?, isFallback: Boolean) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "alternative card", transaction)
        val details = DefaultPaymentDetails()
        when (cardType) {
            AbstractCardProcessingModule.CardType.MAGSTRIPE -> {
                // A magstripe event without magstripe information is dropped: no details are built
                // and the workflow is not told.
                val information = magstripeInformation ?: return
                // The fallback flag decides both the source and the fallback reason; a fallback
                // swipe is always recorded with CARD_ERROR.
                details.source = if (isFallback) PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK else PaymentDetailsSource.MAGNETIC_STRIPE
                if (isFallback) {
                    details.isFallback = true
                    details.fallbackReason = PaymentDetailsFallbackReason.CARD_ERROR
                }
                val wrapper = PaymentDetailsMagstripeWrapper(details)
                wrapper.magstripeInformation = information
                // The scheme comes from the masked account number, and its name is stored with it
                // in the magstripe details.
                val scheme = CardHelper.schemeForAccountNumber(information.maskedAccountNumber, true)
                wrapper.schemeName = PaymentDetailsSchemesContainer.schemeNameForScheme(scheme)
                details.scheme = scheme
            }
            // For a chip card only the source is set. Any other card type returns without telling
            // the workflow.
            AbstractCardProcessingModule.CardType.ICC, AbstractCardProcessingModule.CardType.EMV -> details.source = PaymentDetailsSource.ICC
            else -> return
        }
        paymentWorkflow.returnAlternativeCardPresented(details)
    }

    override fun identified(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "card not supported", transaction)
        paymentWorkflow.returnFallback(FallbackReason.CARD_NOT_SUPPORTED)
    }

    /**
     * This is the same scheme, source and type check that processCryptogram makes, applied here to
     * the module's transaction instead of the workflow's.
     */
    override fun continueAfterIdentification(accessory: PaymentAccessory, transaction: DefaultTransaction): Boolean =
        processingOptionsContainer.isTransactionAllowed(transaction.paymentDetails.scheme, transaction.paymentDetails.source, transaction.type)

    /** Conversion is offered after the card is read, through handleDcc. */
    override fun dccSelection(accessory: PaymentAccessory, transaction: DefaultTransaction): Boolean = false

    /**
     * The manual selection is flagged on the payment details before the workflow falls back to a
     * chip-only card read.
     */
    override fun manualApplicationSelection(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        (transaction.paymentDetails as DefaultPaymentDetails).manualApplicationSelection = true
        paymentWorkflow.returnFallback(FallbackReason.WAITING_FOR_CARD_ICC_ONLY)
    }

    /**
     * The module's text lines are ignored; only the PIN information reaches the displayer.
     */
    override fun pinUpdate(accessory: PaymentAccessory, transaction: DefaultTransaction, pinUpdate: PinInformation, text: Array<String>?) {
        paymentTextDisplayer.displayPinUpdate(accessory, pinUpdate)
    }

    override fun switchToShopperLanguage(cardPreferredLanguages: List<Locale>, terminalLanguages: List<Locale>, continueAction: Runnable) {
        paymentWorkflow.performShopperLanguageSwitch(cardPreferredLanguages, terminalLanguages, transaction.accessory, continueAction)
    }

    /**
     * The prompt, the state change and the accessory all use the workflow's transaction, not the
     * transaction parameter.
     */
    override fun appSelection(accessory: PaymentAccessory, transaction: DefaultTransaction, applications: List<ApplicationInformation>) {
        val prompt = LocalizationServer.getInstance().getCenteredLocalizationArray(LocalizationPromptParameters
                .createFromTransaction(this.transaction, LocalizationPrompt.APPLICATION_SELECTION)
                .build())
        this.transaction.propagateStateChange(TransactionState.AWAITING_APPLICATION_SELECTION)
        this.transaction.accessory.interactionModule.requestApplicationSelection(applications, prompt, object : InteractionApplicationSelectionListener {
            override fun success(accessory: Accessory, applications: List<ApplicationInformation>, selected: ApplicationInformation) {
                this@CardProcessingCoordinator.transaction.accessory.cardProcessingModule.continueTransactionWithAppSelection(
                        this@CardProcessingCoordinator.transaction, selected,
                        object : GenericOperationSuccessFailureListener<PaymentAccessory, DefaultTransaction> {
                            // Nothing is done when the module accepts the selection; only a
                            // failure of that continuation ends the payment with a terminal error.
                            override fun onOperationSuccess(operator: PaymentAccessory, data: DefaultTransaction) {
                            }

                            override fun onOperationFailure(operator: PaymentAccessory, error: MposError) {
                                paymentWorkflow.errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
                            }
                        })
            }

            override fun failure(accessory: Accessory, applications: List<ApplicationInformation>, error: MposError) {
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

            // The choice is stored on the transaction before processing continues with it.
            override fun success(selected: InteracAccountType) {
                transaction.interacAccountType = selected
                transaction.accessory.cardProcessingModule.continueTransactionWithAccountSelection(transaction, selected)
            }
        })
    }
}
