package io.mpos.core.common.obfuscated

import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.paymentdetails.PaymentDetails
import io.mpos.paymentdetails.PaymentDetailsScheme
import io.mpos.platform.AbstractImageHelper
import io.mpos.provider.listener.TransactionListener
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.PaymentDetailsCustomerVerificationHelper
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed
import io.mpos.shared.processors.OnlineTransactionProcessor
import io.mpos.shared.processors.TransactionProcessor
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.transactions.CurrencyWrapper
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.workflows.PaymentWorkflowState
import io.mpos.shared.workflows.evaluator.AidEvaluator
import io.mpos.shared.workflows.evaluator.LanguageEvaluator
import io.mpos.transactions.Transaction
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatusDetailsCodes
import java.util.EnumSet
import java.util.Locale

/**
 * Base of the card payment workflows. It holds the transaction for its whole run, runs the shared
 * steps (online execution, continuation on the accessory, signature or identification, finalize)
 * through the fragment factory, and reports the outcome to the transaction listener.
 *
 * Once the internal state is IN_PAYMENT the transaction is known to the processor, so an error or
 * abort from then on voids it there before the outcome is reported.
 */
abstract class PaymentWorkflow(
    transactionProcessor: TransactionProcessor,
    configuration: Configuration,
    locale: Locale,
    transaction: DefaultTransaction,
    fragmentFactory: TransactionWorkflowFactory,
    abstractImageHelper: AbstractImageHelper?,
    profiler: Profiler,
    @JvmField protected val paymentTextDisplayer: PaymentTextDisplayer,
    @JvmField protected val paymentTextDisplayerHelper: PaymentTextDisplayerHelper
) : AbstractTransactionWorkflow(transactionProcessor, configuration, locale, fragmentFactory, abstractImageHelper, profiler), Workflow {

    constructor(
        transactionProcessor: TransactionProcessor,
        configuration: Configuration,
        locale: Locale,
        transaction: DefaultTransaction,
        fragmentFactory: TransactionWorkflowFactory,
        profiler: Profiler,
        paymentTextDisplayer: PaymentTextDisplayer,
        paymentTextDisplayerHelper: PaymentTextDisplayerHelper
    ) : this(transactionProcessor, configuration, locale, transaction, fragmentFactory, null, profiler, paymentTextDisplayer, paymentTextDisplayerHelper)

    /** The step that runs now; null between steps. */
    @JvmField
    protected var workflowFragment: TransactionStep? = null

    /** Null until the transaction is handed to the processor. */
    var internalWorkflowState: PaymentWorkflowState? = null
        private set

    init {
        setTransaction(transaction)
    }

    protected abstract fun internalStart()

    override fun start(transaction: DefaultTransaction, listener: TransactionListener) {
        setTransaction(transaction)
        setTransactionListener(listener)
        internalStart()
    }

    /**
     * Runs the payment of the transaction given at construction. Fallbacks, alternative cards and
     * start-overs go back to this listener.
     */
    override fun start(listener: ExtendedTransactionListener) {
        start(transaction, listener)
    }

    /** Once the outcome is reported, later outcomes (for example a cancel after an abort) are dropped. */
    private var ended = false

    /**
     * Only while the card is being processed on the accessory; once the processor has the
     * transaction it can no longer be aborted.
     */
    override fun canBeAborted(): Boolean = !ended && internalWorkflowState == null && transaction.accessory != null

    /**
     * The card processing on the accessory is aborted first; the transaction then ends as aborted
     * by the merchant.
     */
    override fun abort(callback: AbortCallback) {
        if (!canBeAborted()) {
            callback.failure(DefaultMposError(ErrorType.TRANSACTION_NO_LONGER_ABORTABLE))
            return
        }
        transaction.accessory.cardProcessingModule.abortTransaction(transaction, object : CardProcessingAbortTransactionListener {
            override fun success(accessory: PaymentAccessory, transaction: DefaultTransaction) {
                callback.success()
                abortTransaction(TransactionStatusDetailsCodes.ABORTED_MERCHANT_ABORTED)
            }

            override fun failure(accessory: PaymentAccessory, transaction: DefaultTransaction, error: MposError) {
                callback.failure(error)
            }
        })
    }

    /** Without the accessory the card cannot be read any further. */
    override fun abortAsResultOfAccessoryDisconnect() {
        errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR,
                DefaultMposError(ErrorType.ACCESSORY_ERROR, "The accessory disconnected during the transaction"))
    }

    fun updateInternalWorkflowState(state: PaymentWorkflowState) {
        internalWorkflowState = state
    }

    /** As above, and the transaction moves to the given state with it. */
    fun updateInternalWorkflowState(state: PaymentWorkflowState, transactionState: TransactionState) {
        updateInternalWorkflowState(state)
        transaction.propagateStateChange(transactionState)
    }

    /** The prompt the finalize step shows together with the transaction status. */
    open val finalPrompt: LocalizationPrompt
        get() = LocalizationPrompt.COMPLETED_WITH_STATUS

    /**
     * The prompt while the card is still inserted at the end: with the status the outcome is
     * shown together with the request to remove the card; without it only the removal is asked
     * for. Once the card is out, only the outcome is shown.
     */
    fun getCardRemovalPrompt(withStatus: Boolean): LocalizationPrompt = when {
        transaction.accessory?.isCardPresent != true -> LocalizationPrompt.COMPLETED_WITH_STATUS
        withStatus -> LocalizationPrompt.REMOVE_CARD_WITH_STATUS
        else -> LocalizationPrompt.REMOVE_CARD
    }

    val cvmDetailed: PaymentDetailsCustomerVerificationDetailed
        @JvmName("getCVMDetailed") get() = PaymentDetailsCustomerVerificationHelper.getCustomerVerificationDetailed(transaction)

    /** Debit and UnionPay schemes take online PIN as their verification method. */
    val isSchemeDebitOrUnionPay: Boolean
        get() = transaction.paymentDetails?.scheme in DEBIT_OR_UNION_PAY_SCHEMES

    val aidEvaluator: AidEvaluator
        get() = AidEvaluatorFactory(configuration.processingOptionsContainer).createEvaluator(transaction)

    val behaviors: EnumSet<ProcessingOptions.Behavior>
        get() = configuration.processingOptionsContainer.accessoryBehaviors

    /** Refund prompts are shown as charge prompts on accessories that ask for it. */
    fun overrideDefaultPromptsToCharge(): Boolean =
        behaviors.contains(ProcessingOptions.Behavior.OVERRIDE_DEFAULT_TERMINAL_PROMPTS)

    fun pinBypassAllowed(): Boolean =
        configuration.processingOptionsContainer.isFeatureEnabled(ProcessingOptions.Feature.PIN_ENTRY_BYPASS)

    fun createAmountString(): String =
        CurrencyWrapper(transaction.currency).formatAmountAndCurrency(transaction.amount)

    // Steps

    /**
     * Sends the transaction to the processor. By default every processor answer goes on to the
     * accessory, which gets told whether the online dialog succeeded.
     */
    open fun execute() {
        execute(object : DefaultPaymentListener() {
            override fun onStarted() = executeOnAccessory(true)

            override fun onFinished() = executeOnAccessory(true)

            override fun onCancelled() = executeOnAccessory(true)

            override fun onFailed(error: MposError) = executeOnAccessory(false)

            override fun onUnhandledFailure(error: MposError) = errorTransaction(error)
        })
    }

    fun execute(listener: DefaultPaymentListener) {
        updateInternalWorkflowState(PaymentWorkflowState.IN_PAYMENT)
        val fragment = fragmentFactory.createProcessorWorkflow(transaction, this, transactionProcessor, listener)
        workflowFragment = fragment
        fragment.start()
    }

    /**
     * Hands the processor's answer to the card. The card then reports its final decision through
     * the listener of its transaction, so only a failure to continue is handled here.
     */
    open fun executeOnAccessory(onlineDialogSuccessful: Boolean) {
        val fragment = fragmentFactory.createVoidWorkflow(transaction, this, onlineDialogSuccessful, object : DefaultPaymentListener() {
            override fun onFailed(error: MposError) = errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)

            override fun onUnhandledFailure(error: MposError) = errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
        })
        workflowFragment = fragment
        fragment.start()
    }

    /**
     * Asks for the customer's identification when the transaction needs it, otherwise for a
     * signature when the verification method has one. The continuation gets whether the step was
     * confirmed; without either step it goes on at once.
     */
    fun signature(continuation: (Boolean) -> Unit, listener: DefaultPaymentListener) {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT)
        val fragment = when {
            transaction.isCustomerIdentificationRequired ->
                fragmentFactory.createIdentificationFlow(transaction, this, ResultCallback { continuation(it) }, listener)
            (transaction.paymentDetails as DefaultPaymentDetails).requiresSignature() ->
                fragmentFactory.createSignatureFlow(transaction, this, abstractImageHelper, ResultCallback { continuation(it) }, listener)
            else -> {
                continuation(true)
                return
            }
        }
        workflowFragment = fragment
        fragment.start()
    }

    /**
     * A signature the backend asks for is added to the verification the card did, so the
     * signature step that follows runs for it.
     */
    fun applyServerBasedCvmRequirement() {
        val details = transaction.paymentDetails as? DefaultPaymentDetails ?: return
        if (details.additionalCustomerVerification != "SIGNATURE" || details.requiresSignature()) return
        details.customerVerificationDetailed = when (details.customerVerificationDetailed) {
            PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT -> PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_PLAINTEXT_AND_SIGNATURE
            PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED -> PaymentDetailsCustomerVerificationDetailed.PIN_OFFLINE_ENCIPHERED_AND_SIGNATURE
            else -> PaymentDetailsCustomerVerificationDetailed.SIGNATURE
        }
    }

    /**
     * Finalizes the transaction with the processor. Approval and decline come back from the final
     * status shown on the accessory.
     */
    open fun step6_finalize() {
        updateInternalWorkflowState(PaymentWorkflowState.POST_PAYMENT)
        val fragment = fragmentFactory.createOnlineWorkflow(transaction, this, transactionProcessor, object : DefaultPaymentListener() {
            override fun onStarted() = returnApproved()

            override fun onCancelled() = returnFailure(transaction.error ?: DefaultMposError(ErrorType.TRANSACTION_DECLINED, "The transaction was declined"))

            override fun onFailed(error: MposError) = errorTransaction(error)

            override fun onUnhandledFailure(error: MposError) = errorTransaction(error)
        })
        workflowFragment = fragment
        fragment.start()
    }

    // DCC and language

    /**
     * Offers currency conversion through the online flow before the continuation runs. Without an
     * online processor there is nothing to offer, and the continuation runs at once.
     */
    open fun handleDcc(dccAllowed: Boolean, continuation: Runnable) {
        val processor = transactionProcessor
        if (processor !is OnlineTransactionProcessor) {
            continuation.run()
            return
        }
        val flow = fragmentFactory.createOnlineFlow(transaction, processor, dccAllowed, object : OnlineTransactionListener {
            override fun onSuccess() = continuation.run()

            override fun onFailure(error: MposError) = errorTransaction(TransactionStatusDetailsCodes.ERROR_SERVER_UNAVAILABLE, error)
        })
        workflowFragment = flow
        flow.start()
    }

    /** The card asked for the DCC choice: it is made, then the card goes on with the result. */
    fun handleIccWorkflowDccRequestAndContinue(accessory: PaymentAccessory) {
        handleDcc(true) {
            transaction.accessory.cardProcessingModule.continueTransactionWithDccSelection(transaction, object : CardProcessingContinueTransactionListener {
                override fun success(accessory: PaymentAccessory, transaction: Transaction) {
                }

                override fun failure(accessory: PaymentAccessory, transaction: Transaction, error: MposError) {
                    errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
                }
            })
        }
    }

    /**
     * Switches the accessory prompts to the card's language when the processing options ask for
     * the shopper's language, then continues.
     */
    fun performShopperLanguageSwitch(cardLanguages: List<Locale>, terminalLanguages: List<Locale>, accessory: PaymentAccessory?, continueAction: Runnable) {
        val behaviors = behaviors
        if (accessory != null && behaviors.contains(ProcessingOptions.Behavior.USE_SHOPPER_LANGUAGE_FOR_ACCESSORY_PROMPTS)) {
            val result = LanguageEvaluator.evaluate(cardLanguages, terminalLanguages, accessory.locale ?: locale, behaviors)
            if (result.isLanguageSelected) {
                accessory.locale = result.selectedLanguage
            }
        }
        continueAction.run()
    }

    // Card events

    fun handleEmvError(emvErrorType: AbstractCardProcessingModule.EmvErrorType, fallbackStatus: AbstractCardProcessingModule.FallbackStatus?) {
        when (emvErrorType) {
            AbstractCardProcessingModule.EmvErrorType.CARD_NOT_RESPONDING,
            AbstractCardProcessingModule.EmvErrorType.CARD_ICC_ERROR ->
                if (fallbackStatus == AbstractCardProcessingModule.FallbackStatus.ALLOWED) {
                    returnFallback(FallbackReason.MAGSTRIPE_FALLBACK_ALLOWED)
                } else {
                    returnFallback(FallbackReason.WAITING_FOR_CARD)
                }
            AbstractCardProcessingModule.EmvErrorType.CARD_NOT_SUPPORTED -> returnFallback(FallbackReason.CARD_NOT_SUPPORTED)
            AbstractCardProcessingModule.EmvErrorType.INTERFACE_DISABLED -> returnFallback(FallbackReason.INSERT_REQUIRED)
            AbstractCardProcessingModule.EmvErrorType.INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED -> returnFallback(FallbackReason.WAITING_FOR_CARD)
            AbstractCardProcessingModule.EmvErrorType.INTERFACE_SWITCH_TO_ICC_REQUIRED -> returnFallback(FallbackReason.WAITING_FOR_CARD_ICC_ONLY)
            else -> errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR,
                    DefaultMposError(ErrorType.ACCESSORY_ERROR, "EMV error $emvErrorType"))
        }
    }

    fun handleCancelReason(cancelReason: AbstractCardProcessingModule.CancelReason) {
        abortTransaction(when (cancelReason) {
            AbstractCardProcessingModule.CancelReason.CARD_REMOVED -> TransactionStatusDetailsCodes.ABORTED_SHOPPER_REMOVED_CARD
            AbstractCardProcessingModule.CancelReason.PIN_TIMED_OUT -> TransactionStatusDetailsCodes.ABORTED_PIN_ENTRY_TIMED_OUT
            AbstractCardProcessingModule.CancelReason.NFC_TIMED_OUT -> TransactionStatusDetailsCodes.ABORTED_PRESENT_CARD_TIMED_OUT
            else -> TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED
        })
    }

    // Ending the transaction

    fun errorTransaction() {
        errorTransaction(transaction.error)
    }

    fun errorTransaction(code: TransactionStatusDetailsCodes, error: MposError?) {
        transaction.statusDetails.code = code
        errorTransaction(error)
    }

    /**
     * The transaction ends in ERROR. Once it is with the processor it is voided there first; the
     * failure is reported whatever the void's outcome.
     */
    fun errorTransaction(error: MposError?) {
        val reported = error ?: transaction.error ?: DefaultMposError(ErrorType.TRANSACTION_ERROR, "The transaction failed")
        transaction.error = reported
        transaction.status = TransactionStatus.ERROR
        if (internalWorkflowState == null) {
            returnFailure(reported)
            return
        }
        val fragment = fragmentFactory.createErrorFlow(transaction, this, transactionProcessor, outcomeListener { returnFailure(reported) })
        workflowFragment = fragment
        fragment.start()
    }

    fun voidTransaction() {
        voidTransaction(TransactionStatusDetailsCodes.DECLINED_CARD_OR_TERMINAL_DECLINED)
    }

    /**
     * The card or terminal declined. Once the processor has the transaction it is voided there;
     * before that the decline is reported at once.
     */
    fun voidTransaction(code: TransactionStatusDetailsCodes) {
        transaction.statusDetails.code = code
        transaction.status = TransactionStatus.DECLINED
        val declined = DefaultMposError(ErrorType.TRANSACTION_DECLINED, "The transaction was declined by the card or terminal")
        if (internalWorkflowState == null) {
            returnFailure(declined)
            return
        }
        val fragment = fragmentFactory.createVoidFlow(transaction, this, transactionProcessor, outcomeListener { returnFailure(declined) })
        workflowFragment = fragment
        fragment.start()
    }

    fun abortTransaction() {
        abortTransaction(TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED)
    }

    fun abortTransaction(code: TransactionStatusDetailsCodes) {
        transaction.statusDetails.code = code
        transaction.status = TransactionStatus.ABORTED
        if (internalWorkflowState == null) {
            returnAbortSuccess()
            return
        }
        val fragment = fragmentFactory.createSuccessFlow(transaction, this, transactionProcessor, outcomeListener { returnAbortSuccess() })
        workflowFragment = fragment
        fragment.start()
    }

    /** A listener that runs the same outcome for every result of a closing step. */
    private fun outcomeListener(outcome: () -> Unit) = object : DefaultPaymentListener() {
        override fun onAuthorized() = outcome()

        override fun onStarted() = outcome()

        override fun onFinished() = outcome()

        override fun onCancelled() = outcome()

        override fun onFailed(error: MposError) = outcome()

        override fun onUnhandledFailure(error: MposError) = outcome()
    }

    open fun returnApproved() {
        workflowFragment = null
        if (ended) return
        ended = true
        returnTransactionApproval()
    }

    /** A declined or aborted transaction is reported as such; anything else as a failure. */
    open fun returnFailure(error: MposError) {
        workflowFragment = null
        if (ended) return
        ended = true
        when (transaction.status) {
            TransactionStatus.DECLINED -> returnTransactionDecline()
            TransactionStatus.ABORTED -> returnTransactionAbort()
            else -> {
                transaction.error = error
                returnTransactionFailure(error)
            }
        }
    }

    open fun returnAbortSuccess() {
        workflowFragment = null
        if (ended) return
        ended = true
        transaction.status = TransactionStatus.ABORTED
        returnTransactionAbort()
    }

    fun returnFallback(fallbackReason: FallbackReason) {
        workflowFragment = null
        if (ended) return
        ended = true
        (transactionListener as? ExtendedTransactionListener)?.onTransactionFallback(transaction, fallbackReason)
    }

    fun returnStartOver() {
        workflowFragment = null
        if (ended) return
        ended = true
        (transactionListener as? ExtendedTransactionListener)?.onTransactionStartOver(transaction)
    }

    fun returnAlternativeCardPresented(paymentDetails: PaymentDetails) {
        workflowFragment = null
        if (ended) return
        ended = true
        (transactionListener as? ExtendedTransactionListener)?.onTransactionAlternativeCardPresented(paymentDetails)
    }

    private companion object {
        val DEBIT_OR_UNION_PAY_SCHEMES = EnumSet.of(
                PaymentDetailsScheme.UNION_PAY,
                PaymentDetailsScheme.UNION_PAY_COMMON_DEBIT,
                PaymentDetailsScheme.DISCOVER_COMMON_DEBIT,
                PaymentDetailsScheme.MASTERCARD_COMMON_DEBIT,
                PaymentDetailsScheme.VISA_COMMON_DEBIT,
                PaymentDetailsScheme.VISA_INTERLINK,
                PaymentDetailsScheme.INTERAC)
    }
}
