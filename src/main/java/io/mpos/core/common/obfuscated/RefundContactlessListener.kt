/*
 * Turns card-reader callbacks from a contactless refund into calls on the PaymentWorkflow. Outcome
 * callbacks copy ICC receipt data (AAC, ARQC or TC) onto the transaction and then either end the
 * flow or reach checkAndHandleDcc. If the scheme, source and transaction type are allowed,
 * checkAndHandleDcc hands startRefundFlow to the workflow's DCC step. startRefundFlow starts a
 * processor workflow whose listener runs executeRefund, which either waits for an offline
 * PIN-entry result or executes on the accessory. The shared handled flag is set once a decline,
 * online result or online authorization has been processed, and later alternative-card callbacks
 * are then ignored.
 */
package io.mpos.core.common.obfuscated

import bolts.Task
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logError
import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.paymentdetails.PaymentDetailsSource
import io.mpos.paymentdetails.PinInformation
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.PaymentDetailsCustomerVerificationHelper
import io.mpos.shared.helper.Profiler
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.MagstripeInformation
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed
import io.mpos.shared.paymentdetails.PaymentDetailsFallbackReason
import io.mpos.shared.paymentdetails.PaymentDetailsIccWrapper
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer
import io.mpos.shared.provider.CardHelper
import io.mpos.shared.provider.ProcessingOptionsContainer
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.transactions.TransactionFlags.ApprovalType
import io.mpos.shared.workflows.PaymentWorkflowState
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes
import java.util.Locale
import java.util.concurrent.Callable

/**
 * Implements CardProcessingDoneListener for one refund transaction; callback parameters named
 * transaction shadow the constructor field, so the public callbacks use the passed object while
 * the private handlers use the field.
 */
internal class RefundContactlessListener(
        private val transaction: DefaultTransaction,
        private val profiler: Profiler,
        private val textDisplayer: CardTransactionExecutor,
        private val paymentTextDisplayerHelper: PaymentTextDisplayerHelper,
        private val processingOptionsContainer: ProcessingOptionsContainer,
        val paymentWorkflow: PaymentWorkflow
) : CardProcessingDoneListener {

    /**
     * Set to true by handleDeclined, handleOnlineResult and handleOnlineAuth, and checked only by
     * alternativeCard and handleCardType, so an alternative card reported after a final outcome is
     * dropped.
     */
    private var handled = false

    /**
     * Used only when logging an UNKNOWN card type.
     */
    private val logTag = "PaymentRefundContactlessTransactionListener"

    // Pause before reacting to an EMV error
    private val delayMillis: Long = 2000

    /**
     * Any account selection request ends the transaction in error, with no status code or error of
     * its own.
     */
    override fun accountSelection() {
        paymentWorkflow.errorTransaction()
    }

    override fun alternativeCard(accessory: PaymentAccessory,
                                 transaction: DefaultTransaction,
                                 cardType: AbstractCardProcessingModule.CardType,
                                 magstripeInformation: MagstripeInformation?,
                                 isFallback: Boolean) {

        // Stops an alternative card from restarting the flow after a decline or online step has
        // already been processed.
        if (handled) {
            return
        }

        ProcessingOnDeviceMeasurement.reportEnd(profiler, "alternative card", transaction)
        handleCardType(cardType, magstripeInformation, isFallback)

    }

    override fun appSelection(accessory: PaymentAccessory, transaction: DefaultTransaction, applications: List<ApplicationInformation>) {
        // Nothing to do
    }

    override fun approved(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "approved", transaction)
        handleOnlineResult()
    }

    override fun cancel(accessory: PaymentAccessory, transaction: DefaultTransaction, cancelReason: AbstractCardProcessingModule.CancelReason) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "cancel", transaction)
        // The cast throws ClassCastException if the payment details are not DefaultPaymentDetails;
        // AAC data is written to the receipt before the workflow reacts to the cancel reason.
        val defaultPaymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        PaymentIccHelper.applyIccReceiptDetails(PaymentDetailsIccWrapper(defaultPaymentDetails).dataAac, transaction)
        paymentWorkflow.handleCancelReason(cancelReason)
    }

    /**
     * Always lets processing go on after identification.
     */
    override fun continueAfterIdentification(accessory: PaymentAccessory, transaction: DefaultTransaction): Boolean {
        return true
    }

    /**
     * Always declines DCC selection at the reader level; the DCC step runs later through
     * checkAndHandleDcc.
     */
    override fun dccSelection(accessory: PaymentAccessory, transaction: DefaultTransaction): Boolean {
        return false
    }

    override fun declined(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "declined by terminal or card, current status: "
                + transaction.statusDetails)
        handleDeclined()
    }

    override fun emvError(accessory: PaymentAccessory,
                          transaction: DefaultTransaction,
                          emvErrorType: AbstractCardProcessingModule.EmvErrorType,
                          fallbackStatus: AbstractCardProcessingModule.FallbackStatus?) {
        ProcessingOnDeviceMeasurement.reportEndWithError(profiler,
                ProcessingOnDeviceMeasurement.informationFromEmvError(transaction, emvErrorType, fallbackStatus))
        // The callable runs on the Bolts background executor, so the sleep blocks only that worker
        // thread and not the reader callback thread.
        Task.callInBackground(Callable {
            Thread.sleep(delayMillis)
            val defaultPaymentDetails = transaction.paymentDetails as DefaultPaymentDetails
            // Clears any fallback flag set earlier before choosing the next step.
            defaultPaymentDetails.isFallback = false
            // A CARD_NOT_SUPPORTED error starts the flow over, while any other unlisted error
            // type, such as a generic EMV failure, becomes a CARD_NOT_SUPPORTED fallback.
            when (emvErrorType) {
                AbstractCardProcessingModule.EmvErrorType.INTERFACE_DISABLED,
                AbstractCardProcessingModule.EmvErrorType.INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED -> paymentWorkflow.returnFallback(FallbackReason.WAITING_FOR_CARD)
                AbstractCardProcessingModule.EmvErrorType.INTERFACE_SWITCH_TO_ICC_REQUIRED -> paymentWorkflow.returnFallback(FallbackReason.WAITING_FOR_CARD_ICC_ONLY)
                AbstractCardProcessingModule.EmvErrorType.CARD_NOT_SUPPORTED -> paymentWorkflow.returnStartOver()
                else -> paymentWorkflow.returnFallback(FallbackReason.CARD_NOT_SUPPORTED)
            }
            // Callable must return a value, and the resulting Task is not used.
            null
        })
    }

    override fun failure(accessory: PaymentAccessory, transaction: DefaultTransaction, error: MposError) {
        ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
        handleFailure(transaction, error)
    }

    override fun identified(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        // Identification is not expected in this flow, so it is reported as an error, the AAC data
        // is recorded and the transaction ends with a terminal error.
        ProcessingOnDeviceMeasurement.reportEndWithError(profiler, "failed", transaction)
        val defaultPaymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        PaymentIccHelper.applyIccReceiptDetails(PaymentDetailsIccWrapper(defaultPaymentDetails).dataAac, transaction)
        paymentWorkflow.errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR,
                DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, "Identification steps was triggered incorrectly"))
    }

    override fun manualApplicationSelection(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        (transaction.paymentDetails as DefaultPaymentDetails).manualApplicationSelection = true
        paymentWorkflow.returnFallback(FallbackReason.INSERT_REQUIRED)
    }

    override fun onlineAuthorization(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        ProcessingOnDeviceMeasurement.reportEnd(profiler, "online auth", transaction)
        handleOnlineAuth()
    }

    override fun pinUpdate(accessory: PaymentAccessory, transaction: DefaultTransaction, pinUpdate: PinInformation, text: Array<String>?) {
        // Each PIN update sets the state to AWAITING_PIN and then shows the PIN text on the
        // reader.
        requestPin(accessory, transaction, pinUpdate)
    }

    override fun switchToShopperLanguage(cardPreferredLanguages: List<Locale>,
                                         terminalLanguages: List<Locale>, continueAction: Runnable) {
        // Uses the accessory stored on the constructor's transaction and forwards continueAction
        // untouched, so the workflow decides when processing resumes.
        paymentWorkflow.performShopperLanguageSwitch(cardPreferredLanguages,
                terminalLanguages, transaction.accessory, continueAction)

    }

    /**
     * Reached from handleOnlineResult when the transaction is not online authorized; ARQC data
     * replaces the TC data just applied, and the flow then goes through the DCC and
     * allowed-transaction check.
     */
    private fun handleArqc() {
        PaymentIccHelper.applyIccReceiptDetails(PaymentDetailsIccWrapper(transaction.paymentDetails).dataArqc,
                transaction)


        checkAndHandleDcc()
    }

    /**
     * The handled check repeats the one in alternativeCard so this path stays guarded if it is
     * called from elsewhere.
     */
    private fun handleCardType(type: AbstractCardProcessingModule.CardType,
                               information: MagstripeInformation?,
                               isFallback: Boolean) {
        if (handled) {
            return
        }

        when (type) {
            // requireNotNull throws IllegalArgumentException when a MAGSTRIPE card arrives without
            // magstripe information.
            AbstractCardProcessingModule.CardType.MAGSTRIPE -> handleMagstripe(requireNotNull(information), isFallback)
            // An ICC card type marks the current details as a card-error fallback and offers
            // magstripe instead.
            AbstractCardProcessingModule.CardType.ICC -> fallbackToMagstripe()
            AbstractCardProcessingModule.CardType.EMV -> presentIccAlternative()
            AbstractCardProcessingModule.CardType.UNKNOWN -> logError(logTag, "UNKNOWN cardType presented")
            else -> { }
        }
    }

    /**
     * A decline does not end the flow here: after the AAC data is recorded, it still passes
     * through checkAndHandleDcc, which can start the refund flow.
     */
    private fun handleDeclined() {
        handled = true
        val wrapper = PaymentDetailsIccWrapper(transaction.paymentDetails)
        PaymentIccHelper.applyIccReceiptDetails(wrapper.dataAac, transaction)
        wrapper.dataAac = wrapper.dataAac
        checkAndHandleDcc()
    }

    /**
     * Builds new payment details instead of changing the transaction's. The scheme comes from the
     * masked account number, and a fallback swipe is tagged MAGNETIC_STRIPE_FALLBACK with reason
     * CARD_ERROR, while a plain swipe is tagged MAGNETIC_STRIPE.
     */
    private fun handleMagstripe(information: MagstripeInformation, isFallback: Boolean) {
        val paymentDetailsSchemeId = CardHelper.schemeForAccountNumber(information.maskedAccountNumber, true)
        val defaultPaymentDetails = DefaultPaymentDetails()
        defaultPaymentDetails.scheme = paymentDetailsSchemeId
        if (isFallback) {
            defaultPaymentDetails.source = PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK
            defaultPaymentDetails.isFallback = true
            defaultPaymentDetails.fallbackReason = PaymentDetailsFallbackReason.CARD_ERROR
        } else {
            defaultPaymentDetails.source = PaymentDetailsSource.MAGNETIC_STRIPE
        }
        val wrapper = PaymentDetailsMagstripeWrapper(defaultPaymentDetails)
        wrapper.magstripeInformation = information
        wrapper.schemeName = PaymentDetailsSchemesContainer.schemeNameForScheme(paymentDetailsSchemeId)
        paymentWorkflow.returnAlternativeCardPresented(defaultPaymentDetails)
    }

    /**
     * TC receipt data is applied first; then isOnlineAuthorized decides between finishing
     * (handleTcResult) and refunding from the ARQC (handleArqc).
     */
    private fun handleOnlineResult() {
        handled = true
        PaymentIccHelper.applyIccReceiptDetails(PaymentDetailsIccWrapper(transaction.paymentDetails).dataTc, transaction)

        if (transaction.isOnlineAuthorized) {
            handleTcResult()
        } else {
            handleArqc()
        }
    }

    private fun handleOnlineAuth() {
        handled = true
        // Online approval type makes executeRefund take the accessory path instead of the offline
        // PIN-entry path.
        transaction.approvalType = ApprovalType.ONLINE
        val defaultPaymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        PaymentIccHelper.applyIccReceiptDetails(PaymentDetailsIccWrapper(defaultPaymentDetails).dataArqc,
                transaction)
        // When checkAndHandleDcc then finds the transaction allowed, it sets
        // customerVerificationDetailed to NONE after this.
        defaultPaymentDetails.customerVerificationDetailed = PaymentDetailsCustomerVerificationHelper.getCustomerVerificationDetailed(transaction)
        checkAndHandleDcc()
    }

    private fun handleTcResult() {
        val wrapper = PaymentDetailsIccWrapper(transaction.paymentDetails)

        PaymentIccHelper.applyIccReceiptDetails(wrapper.dataTc, transaction)
        // Only APPROVED goes on to post-payment; any other status voids with
        // DECLINED_CARD_OR_TERMINAL_DECLINED.
        if (transaction.status == TransactionStatus.APPROVED) {
            finishPostPayment()
        } else {
            paymentWorkflow.voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED)
        }
    }

    private fun handleFailure(transaction: DefaultTransaction, e: MposError) {
        PaymentIccHelper.applyIccReceiptDetails(PaymentDetailsIccWrapper(transaction.paymentDetails).dataAac,
                transaction)

        // If the status is already ERROR, the error is passed through as is; otherwise a code is
        // chosen, for example ACCESSORY_BATTERY_LOW gives ERROR_TERMINAL_BATTERY_LOW and every
        // other type gives ERROR_TERMINAL_ERROR.
        if (transaction.status == TransactionStatus.ERROR) {
            paymentWorkflow.errorTransaction(e)
        } else {
            val type = if (e.errorType == ErrorType.ACCESSORY_BATTERY_LOW) TransactionStatusDetailsCodes.ERROR_TERMINAL_BATTERY_LOW else TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR
            paymentWorkflow.errorTransaction(type, e)
        }
    }

    /**
     * Shared by handleArqc, handleDeclined and handleOnlineAuth; a scheme, source and type
     * combination that processingOptionsContainer rejects becomes a CARD_NOT_SUPPORTED fallback
     * instead of a refund.
     */
    private fun checkAndHandleDcc() {
        val defaultPaymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        if (processingOptionsContainer.isTransactionAllowed(defaultPaymentDetails.scheme, defaultPaymentDetails.source, transaction.type)) {
            defaultPaymentDetails.customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.NONE
            // Passes startRefundFlow as the continuation of the DCC step, with false as its first
            // argument.
            paymentWorkflow.handleDcc(false) { this.startRefundFlow() }
        } else {
            paymentWorkflow.returnFallback(FallbackReason.CARD_NOT_SUPPORTED)
        }
    }

    /**
     * OFFLINE approval waits on the reader's PIN-entry result; any other approval type, such as
     * the ONLINE set by handleOnlineAuth, executes on the accessory.
     */
    private fun executeRefund() {
        if (transaction.approvalType == ApprovalType.OFFLINE) {
            awaitOfflineResult()
        } else {
            paymentWorkflow.executeOnAccessory(true)
        }
    }

    /**
     * Changes the transaction's existing details instead of building new ones, so its scheme and
     * source are kept alongside the fallback flag.
     */
    private fun fallbackToMagstripe() {
        val defaultPaymentDetails = transaction.paymentDetails as DefaultPaymentDetails
        defaultPaymentDetails.isFallback = true
        defaultPaymentDetails.fallbackReason = PaymentDetailsFallbackReason.CARD_ERROR
        paymentWorkflow.returnFallback(FallbackReason.MAGSTRIPE_FALLBACK_ALLOWED)
    }

    /**
     * Only the source is set to ICC; other fields stay at their defaults for the workflow to fill
     * in.
     */
    private fun presentIccAlternative() {
        val paymentDetails = DefaultPaymentDetails()
        paymentDetails.source = PaymentDetailsSource.ICC
        paymentWorkflow.returnAlternativeCardPresented(paymentDetails)
    }

    private fun requestPin(accessory: PaymentAccessory, transaction: DefaultTransaction, information: PinInformation) {
        // State is propagated before the reader display so listeners see AWAITING_PIN first.
        transaction.propagateStateChange(TransactionState.AWAITING_PIN)
        textDisplayer.displayPinUpdate(accessory, information)
    }

    private fun awaitOfflineResult() {
        // The three lambdas route success to returnApproved, failure to returnFailure and error,
        // with its status details code, to errorTransaction.
        textDisplayer.executeWithPinEntry(transaction.accessory, transaction,
                { paymentWorkflow.returnApproved() },
                { _, e -> paymentWorkflow.returnFailure(e) },
                { transactionStatusDetailsCodes, e -> paymentWorkflow.errorTransaction(transactionStatusDetailsCodes, e) })
    }

    /**
     * Same routing as awaitOfflineResult, reached only after a TC result with APPROVED status.
     */
    private fun awaitAccessoryResult() {
        textDisplayer.executeWithPinEntry(transaction.accessory, transaction,
                { paymentWorkflow.returnApproved() },
                { _, e -> paymentWorkflow.returnFailure(e) },
                { transactionStatusDetailsCodes, e -> paymentWorkflow.errorTransaction(transactionStatusDetailsCodes, e) })

    }

    /**
     * Moves the workflow to IN_PAYMENT before the processor starts, so callbacks from the
     * processor see that state.
     */
    private fun startRefundFlow() {
        paymentWorkflow.updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT)
        paymentWorkflow.fragmentFactory.createProcessorWorkflow(
                transaction,
                paymentWorkflow,
                paymentWorkflow.transactionProcessor,
                object : DefaultPaymentListener() {

                    // Both start and cancel of the processor lead to executeRefund, so the refund
                    // still runs on the reader after a processor cancel.
                    override fun onStarted() {
                        this@RefundContactlessListener.executeRefund()
                    }

                    override fun onTransactionUpdated(transaction: DefaultTransaction,
                                                      oldTransaction: DefaultTransaction) {
                        // Do nothing
                    }

                    // A processor finish reaching this listener is handled as a refund left
                    // PENDING and ends the transaction with ERROR_SERVER_INVALID_RESPONSE.
                    override fun onFinished() {
                        paymentWorkflow.errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_RESPONSE, DefaultMposError(ErrorType.TRANSACTION_ERROR, "Refund transaction returned PENDING after execution"))
                    }

                    override fun onFailed(error: MposError) {
                        paymentWorkflow.errorTransaction(error)
                    }

                    override fun onCancelled() {
                        this@RefundContactlessListener.executeRefund()
                    }

                    // Unhandled failures go to returnFailure, whereas onFailed goes to
                    // errorTransaction.
                    override fun onUnhandledFailure(error: MposError) {
                        paymentWorkflow.returnFailure(error)
                    }
                }).start()
    }

    /**
     * The workflow state and the transaction state are both updated before the reader result is
     * awaited, so completion arrives in POST_PAYMENT with AWAITING_COMPLETION.
     */
    private fun finishPostPayment() {
        paymentWorkflow.updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT)
        transaction.propagateStateChange(TransactionState.AWAITING_COMPLETION)
        awaitAccessoryResult()
    }

}
