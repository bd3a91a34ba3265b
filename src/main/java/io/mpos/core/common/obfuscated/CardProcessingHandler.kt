package io.mpos.core.common.obfuscated

import bolts.Task
import io.mpos.accessories.Accessory
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logWarn
import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.paymentdetails.PaymentDetailsSource
import io.mpos.paymentdetails.PinInformation
import io.mpos.paymentdetails.PinInformationStatus
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListenerFactory
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.PaymentDetailsCustomerVerificationHelper
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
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
import io.mpos.shared.workflows.PaymentWorkflowState
import io.mpos.specs.bertlv.TlvObject
import io.mpos.specs.emv.TagCardholderVerificationMethodResults
import io.mpos.specs.helper.ByteHelper
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes
import java.util.EnumSet
import java.util.Locale
import java.util.concurrent.Callable

class CardProcessingHandler constructor(
    val transaction: DefaultTransaction,
    private val profiler: Profiler,
    private val paymentTextDisplayer: PaymentTextDisplayer,
    private val paymentTextDisplayerHelper: PaymentTextDisplayerHelper,
    private val processingOptionsContainer: ProcessingOptionsContainer,
    val paymentWorkflow: PaymentWorkflow
) : CardProcessingDoneListener {
    private var cardDataHandled: Boolean = false

    private var logTag = "CardProcessingStartTransactionListener"

    private val emvErrorDelay: Long = 2000

    // Verification methods accepted for debit / UnionPay cards; any other one is replaced by online PIN.
    private val allowedVerificationMethods =
        EnumSet.of(
            PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE,
            PaymentDetailsCustomerVerificationDetailed.CUSTOMER_DEVICE
        )

    /**
     * Only the source is set. The workflow receives an otherwise empty ICC details object.
     */
    private fun presentEmvCard() {
        val details = DefaultPaymentDetails()
        details.source = PaymentDetailsSource.ICC

        paymentWorkflow.returnAlternativeCardPresented(details)
    }

    private fun runPostPayment() =
        startPostPayment()

    private fun runCardholderVerification() =
        checkCardholderVerification()

    override fun accountSelection() {}

    private fun processArqc() {
        cardDataHandled = true

        val details = transaction.paymentDetails as DefaultPaymentDetails
        val iccDetails = PaymentDetailsIccWrapper(details)

        PaymentIccHelper.applyIccReceiptDetails(iccDetails.dataArqc, transaction)

        // The ARQC data is copied into dataAac so that a later failure, cancel or identified path,
        // which reads dataAac, applies the same receipt data.
        iccDetails.dataAac = iccDetails.dataArqc

        details.customerVerificationDetailed = PaymentDetailsCustomerVerificationHelper.getCustomerVerificationDetailed(transaction)

        paymentWorkflow.executeOnAccessory(false)
    }

    /**
     * This mutates the transaction's current payment details, unlike the magstripe path, which
     * builds a new object.
     */
    private fun requestMagstripeFallback() {
        (transaction.paymentDetails as DefaultPaymentDetails).isFallback = true
        (transaction.paymentDetails as DefaultPaymentDetails).fallbackReason =
            PaymentDetailsFallbackReason.CARD_ERROR

        paymentWorkflow.returnFallback(FallbackReason.MAGSTRIPE_FALLBACK_ALLOWED)
    }

    /**
     * DCC is never performed at this callback. The workflow handles DCC later through handleDcc.
     */
    override fun dccSelection(accessory: PaymentAccessory, transaction: DefaultTransaction): Boolean {
        return false
    }

    override fun pinUpdate(accessory: PaymentAccessory, transaction: DefaultTransaction, pinUpdate: PinInformation, text: Array<String>?) =
        displayPinPrompt(accessory, transaction, pinUpdate)

    override fun appSelection(accessory: PaymentAccessory, transaction: DefaultTransaction, applications: MutableList<ApplicationInformation>) {}

    override fun approved(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        cardDataHandled = true
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "approved", transaction)

        processTc()
    }

    private fun processTc() {
        cardDataHandled = true
        val details = transaction.paymentDetails as DefaultPaymentDetails
        val iccDetails = PaymentDetailsIccWrapper(details)
        PaymentIccHelper.applyIccReceiptDetails(iccDetails.dataTc, transaction)
        // dataArqc is overwritten with the TC data so that later readers of dataArqc see the final
        // cryptogram.
        iccDetails.dataArqc = iccDetails.dataTc
        checkTransactionAllowed()
    }

    /**
     * Identification always continues, and the identified callback then errors the transaction.
     */
    override fun continueAfterIdentification(accessory: PaymentAccessory, transaction: DefaultTransaction): Boolean =
        true

    override fun declined(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        cardDataHandled = true
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "declined by terminal or card, current status: ${transaction.statusDetails}")

        retryAfterDecline()
    }

    private fun retryAfterDecline() {
        cardDataHandled = true
        // Continue the flow with the AAC in place of the ARQC.

        val transactionDetails = PaymentDetailsIccWrapper(transaction.paymentDetails)
        PaymentIccHelper.applyIccReceiptDetails(transactionDetails.dataAac, transaction)
        transactionDetails.dataArqc = transactionDetails.dataAac
        checkTransactionAllowed()
    }

    override fun emvError(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction,
        emvErrorType: AbstractCardProcessingModule.EmvErrorType,
        fallbackStatus: AbstractCardProcessingModule.FallbackStatus?
    ) {
        ProcessingOnDeviceMeasurement.reportEndWithError(
            profiler,
            ProcessingOnDeviceMeasurement.informationFromEmvError(transaction, emvErrorType, fallbackStatus)
        )

        // Hand the error over to the workflow after a short delay, off the calling thread.
        Task.callInBackground(Callable<Void?> {
            Thread.sleep(emvErrorDelay)
            paymentWorkflow.handleEmvError(emvErrorType, fallbackStatus)
            null
        })
    }

    override fun failure(accessory: PaymentAccessory, transaction: DefaultTransaction, error: MposError) {
        ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
        handleFailure(transaction, error)
    }

    /**
     * Profiling is ended as a failure, and the AAC receipt details are applied, before the
     * transaction is errored.
     */
    override fun identified(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)

        // "identified" is not expected in this flow, so it is reported as an internal inconsistency.

        val details = transaction.paymentDetails as DefaultPaymentDetails
        val iccDetails = PaymentDetailsIccWrapper(details)
        PaymentIccHelper.applyIccReceiptDetails(iccDetails.dataAac, transaction)

        paymentWorkflow.errorTransaction(
            TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR,
            DefaultMposError(
                ErrorType.INTERNAL_INCONSISTENCY,
                "Identification steps was triggered incorrectly"
            )
        )
    }

    /**
     * The flag stays on the current payment details, and the workflow goes back to waiting for an
     * ICC-only card.
     */
    override fun manualApplicationSelection(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        (transaction.paymentDetails as DefaultPaymentDetails).manualApplicationSelection = true

        paymentWorkflow.returnFallback(FallbackReason.WAITING_FOR_CARD_ICC_ONLY)
    }

    override fun onlineAuthorization(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        cardDataHandled = true
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "online auth", transaction)
        processArqc()
    }

    override fun switchToShopperLanguage(cardPreferredLanguages: MutableList<Locale>, terminalLanguages: MutableList<Locale>, continueAction: Runnable) =
        paymentWorkflow.performShopperLanguageSwitch(cardPreferredLanguages, terminalLanguages, transaction.accessory, continueAction)

    override fun cancel(accessory: PaymentAccessory, transaction: DefaultTransaction, cancelReason: AbstractCardProcessingModule.CancelReason) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "cancel", transaction)
        handleCancel(transaction, cancelReason)
    }

    override fun acknowledge(acknowledgeListener: PaymentStateListener) = super.acknowledge(acknowledgeListener)

    override fun acknowledgeAbort(acknowledgeListener: PaymentStateListener) = super.acknowledgeAbort(acknowledgeListener)

    private fun displayPinPrompt(accessory: PaymentAccessory, transaction: DefaultTransaction, pinFlowInformation: PinInformation) {
        // The AWAITING_PIN state is published before the prompt is shown.
        transaction.propagateStateChange(TransactionState.AWAITING_PIN)
        paymentTextDisplayer.displayPinUpdate(accessory, pinFlowInformation)
    }

    private fun runPaymentFragment() =
        startPaymentFragment()

    /**
     * Any status other than APPROVED, not just DECLINED, is reported as an online decline. The
     * prompt value itself is not used.
     */
    private fun onCompletionPrompt(accessory: Accessory, prompt: LocalizationPrompt) {
        if (transaction.status === TransactionStatus.APPROVED) {
            paymentWorkflow.returnApproved()
        } else {
            paymentWorkflow.returnFailure(DefaultMposError(ErrorType.TRANSACTION_DECLINED, "The transaction was declined online"))
        }
    }

    override fun acknowledgeError(error: MposError, acknowledgeListener: PaymentStateListener) = super.acknowledgeError(error, acknowledgeListener)

    private fun onTerminalError(accessory: Accessory, error: MposError) =
        paymentWorkflow.errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)

    override fun alternativeCard(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction,
        cardType: AbstractCardProcessingModule.CardType,
        magstripeInformation: MagstripeInformation?,
        isFallback: Boolean
    ) {
        when (cardType) {
            // requireNotNull throws IllegalArgumentException if a magstripe card arrives without
            // magstripe information.
            AbstractCardProcessingModule.CardType.MAGSTRIPE -> returnMagstripeCard(requireNotNull(magstripeInformation), isFallback)
            // An ICC card type here is treated as a card error and sent to magstripe fallback.
            AbstractCardProcessingModule.CardType.ICC -> requestMagstripeFallback()
            AbstractCardProcessingModule.CardType.EMV -> presentEmvCard()
            AbstractCardProcessingModule.CardType.UNKNOWN -> logWarn(logTag, "UNKNOWN cardType presented, no action taken")
            else -> {}
        }
    }

    /**
     * A fresh DefaultPaymentDetails is returned to the workflow. The fallback flag and reason are
     * set only when isFallback is true.
     */
    private fun returnMagstripeCard(magstripeInformation: MagstripeInformation, isFallback: Boolean) {
        val details = DefaultPaymentDetails()

        if(isFallback) {
            details.source = PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK
            details.isFallback = true
            details.fallbackReason = PaymentDetailsFallbackReason.CARD_ERROR
        } else {
            details.source = PaymentDetailsSource.MAGNETIC_STRIPE
        }
        val magStripeDetails = PaymentDetailsMagstripeWrapper(details)

        magStripeDetails.magstripeInformation = magstripeInformation

        // Derive the scheme from the masked account number.
        val scheme = CardHelper.schemeForAccountNumber(magstripeInformation.maskedAccountNumber, true)
        magStripeDetails.schemeName = PaymentDetailsSchemesContainer.schemeNameForScheme(scheme)
        details.scheme = scheme

        paymentWorkflow.returnAlternativeCardPresented(details)
    }

    private fun handleFailure(transaction: DefaultTransaction, error: MposError) {
        // The AAC receipt details are applied before the error is reported, so the receipt
        // reflects the declined data.
        val paymentDetailsIccWrapper = PaymentDetailsIccWrapper(transaction.paymentDetails as DefaultPaymentDetails)
        PaymentIccHelper.applyIccReceiptDetails(paymentDetailsIccWrapper.dataAac, transaction)

        // An ERROR status keeps its existing status details. Otherwise the code is
        // ERROR_TERMINAL_BATTERY_LOW for ACCESSORY_BATTERY_LOW, and ERROR_TERMINAL_ERROR for every
        // other error type.
        if (transaction.status === TransactionStatus.ERROR) {
            paymentWorkflow.errorTransaction(error)
        } else {
            // If error is a battery-low issue, set the status accordingly.

            val type = error.errorType

            val status = if (type == ErrorType.ACCESSORY_BATTERY_LOW) {
                    TransactionStatusDetailsCodes.ERROR_TERMINAL_BATTERY_LOW
            } else {
                    TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR
            }

            paymentWorkflow.errorTransaction(status, error)
        }
    }

    private fun handleCancel(transaction: DefaultTransaction, cancelReason: AbstractCardProcessingModule.CancelReason) {
        val paymentDetailsIccWrapper = PaymentDetailsIccWrapper(transaction.paymentDetails as DefaultPaymentDetails)
        PaymentIccHelper.applyIccReceiptDetails(paymentDetailsIccWrapper.dataAac, transaction)
        paymentWorkflow.handleCancelReason(cancelReason)
    }

    /**
     * Returns null for null input and an empty array for an empty list. Each tag that matches
     * either check is dropped and a fixed, pre-serialized object is added in its place, so every
     * duplicate is replaced too. All other tags keep their order.
     */
    private fun adjustCvmTags(tlvObjects: List<TlvObject>?): Array<TlvObject>? {
        if(tlvObjects == null) {
            return null
        }

        val tlvList = mutableListOf<TlvObject>()

        for(tlvObject in tlvObjects) {

            var specialCase = false

            // This check and the next are separate ifs. Any tag matching either one is marked
            // specialCase, so its original value is never copied.
            if(tlvObject.tagBytes.contentEquals(ByteHelper.fromHexString("9F6C"))) {
                val tlvObjectNoCvmPerformed = TlvObject.deserialize(ByteHelper.fromHexString("9F6C028000"))
                tlvList.add(tlvObjectNoCvmPerformed)
                specialCase = true
            }

            if(tlvObject.tagBytes.contentEquals(TagCardholderVerificationMethodResults.TAG_BYTES)) {
                val tlvObjectFailedCvm = TlvObject.deserialize(ByteHelper.fromHexString("9F3403020300"))
                tlvList.add(tlvObjectFailedCvm)
                specialCase = true
            }

            // For special cases we are not interested in keeping original data, thus simply ignore it.
            if(!specialCase) {
                tlvList.add(tlvObject)
            }
        }

        return tlvList.toTypedArray()
    }

    /**
     * Order matters here. An unsupported scheme, source or type combination returns a
     * CARD_NOT_SUPPORTED fallback and stops. Verification is adjusted before DCC, so the
     * cardholder verification step that follows sees the final method.
     */
    private fun checkTransactionAllowed() {
        val paymentDetails = transaction.paymentDetails
        if (!processingOptionsContainer.isTransactionAllowed(paymentDetails.scheme, paymentDetails.source, transaction.type)) {
            paymentWorkflow.returnFallback(FallbackReason.CARD_NOT_SUPPORTED)
            return
        }
        adjustCustomerVerification()

        startDccSelection()
    }

    private fun startDccSelection() {
        // Cardholder verification starts only from the DCC completion callback, never directly.
        paymentWorkflow.handleDcc(true) { runCardholderVerification() }
    }

    // Non debit / UnionPay cards get no verification method; debit / UnionPay cards get online PIN
    // unless their method is already one of the allowed ones.
    private fun adjustCustomerVerification() {
        val paymentDetails = transaction.paymentDetails as DefaultPaymentDetails

        if(!paymentWorkflow.isSchemeDebitOrUnionPay) {
            paymentDetails.customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.NONE
        }

        // When online PIN is forced, the CVM related tags of the ICC data are rewritten as well.

        if(paymentWorkflow.isSchemeDebitOrUnionPay
            && !allowedVerificationMethods.contains(paymentDetails.customerVerificationDetailed)) {
            paymentDetails.customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.PIN_ONLINE

            val oldIccData = PaymentDetailsIccWrapper(transaction.paymentDetails as DefaultPaymentDetails)

            // All three cryptogram data sets are rewritten. This runs after processTc or
            // retryAfterDecline copied one of them into dataArqc, so each copy needs the same
            // rewrite. Receipt details were applied earlier from the data before this rewrite.
            oldIccData.dataAac = adjustCvmTags(oldIccData.dataAac?.asList())
            oldIccData.dataTc = adjustCvmTags(oldIccData.dataTc?.asList())
            oldIccData.dataArqc = adjustCvmTags(oldIccData.dataArqc?.asList())
        }
    }


    /**
     * Non-PIN methods go straight to payment. A PIN method with no PIN-ready accessory falls back
     * as CARD_NOT_SUPPORTED. If PIN data is already present, the prompt is skipped. A null
     * iccInformation counts as no PIN data and leads to PIN entry.
     */
    private fun checkCardholderVerification() {
        if (!paymentWorkflow.cvmDetailed.isPin) {
            this.startPaymentFragment()
            return
        }

        if(!PaymentIccHelper.isPinReady(transaction.accessory)) {
            paymentWorkflow.returnFallback(FallbackReason.CARD_NOT_SUPPORTED)
            return
        }
        val paymentDetailsIccWrapper = PaymentDetailsIccWrapper(transaction.paymentDetails)
        val iccInformation = paymentDetailsIccWrapper.iccInformation
        if (iccInformation?.pinData != null) {
            this.startPaymentFragment()
        } else {
            transaction.propagateStateChange(TransactionState.AWAITING_PIN)
            val pinInformation = DefaultPinInformation(PinInformationStatus.STARTED, PinInformation.PinType.ONLINE, 0)
            paymentTextDisplayer.displayPinUpdate(transaction.accessory, pinInformation)
            paymentWorkflow.fragmentFactory.createRefundWorkflow(transaction, paymentWorkflow, true, object : DefaultPaymentListener() {
                public override fun onAuthorized() {
                    paymentWorkflow.execute()
                }

                public override fun onDeclined() {
                    paymentWorkflow.abortTransaction()
                }

                // Completing without PIN clears the verification method, records PIN as bypassed
                // and then continues to payment.
                public override fun onCompleted() {
                    val details = transaction.paymentDetails
                    val pinDetails = (details as DefaultPaymentDetails)
                    pinDetails.customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.NONE
                    pinDetails.addBypassedVerificationMethods(listOf(BypassedVerificationMethod.PIN))
                    this@CardProcessingHandler.runPaymentFragment()
                }

                public override fun onUnhandledFailure(error: MposError) {
                    paymentWorkflow.errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
                }
            }).start()
        }
    }

    /**
     * Both onStarted and onCancelled lead to post-payment. onTransactionReplaced does nothing.
     */
    private fun startPaymentFragment() {
        paymentWorkflow.updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT)
        paymentWorkflow.fragmentFactory.createProcessorWorkflow(transaction, paymentWorkflow, paymentWorkflow.transactionProcessor, object : DefaultPaymentListener() {
            public override fun onStarted() {
                runPostPayment()
            }

            public override fun onFinished() {
                paymentWorkflow.step6_finalize()
            }

            public override fun onFailed(error: MposError) {
                paymentWorkflow.errorTransaction(error)
            }

            public override fun onUnhandledFailure(error: MposError) {
                paymentWorkflow.errorTransaction(error)
            }

            public override fun onTransactionUpdated(transaction: DefaultTransaction, oldTransaction: DefaultTransaction) {
            }

            public override fun onCancelled() {
                runPostPayment()
            }
        }).start()
    }

    /**
     * The internal workflow state moves to POST_PAYMENT before the public state change and the
     * completion prompt are shown.
     */
    private fun startPostPayment() {
        paymentWorkflow.updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT)
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
        showCompletion()
    }

    /**
     * If the completion prompt fails, the transaction is errored with ERROR_TERMINAL_ERROR instead
     * of being completed.
     */
    private fun showCompletion() {
        paymentTextDisplayerHelper.displayCompletionPrompt(
            transaction.accessory,
            GenericOperationSuccessFailureListenerFactory.genericOperationSuccessFailureListener(
                { accessory, prompt ->  onCompletionPrompt(accessory, prompt) },
                { accessory, error -> onTerminalError(accessory, error) }),
            LocalizationPrompt.COMPLETED_WITH_STATUS,
            transaction.statusDetails.code,
            transaction.type,
            transaction.workflow,
            transaction.amount,
            transaction.currency
        )
    }
}
