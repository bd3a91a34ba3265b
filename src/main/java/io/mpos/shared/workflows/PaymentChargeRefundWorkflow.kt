/*
 * Runs a charge, verification or refund from the first reader prompt through card processing, then
 * sends the outcome through a listener picked for the card interface and the transaction type.
 * internalStart checks the accessory, resets the verification detail and shows a prompt. When the
 * prompt is done, startTransaction passes the card-processing module a callback, and that callback
 * calls listenerForSelectedInterface. That method stores the chosen interface and listener in
 * mutable fields. The overridden return methods then pass every abort, approval or failure through
 * that listener before the base class finishes. Until the module reports an interface, the
 * listener is the unknown listener set at construction.
 */
package io.mpos.shared.workflows

import io.mpos.accessories.Accessory
import io.mpos.core.common.obfuscated.ActiveInterfaceFilter
import io.mpos.core.common.obfuscated.CardProcessingCoordinator
import io.mpos.core.common.obfuscated.CardProcessingDoneListener
import io.mpos.core.common.obfuscated.CardProcessingHandler
import io.mpos.core.common.obfuscated.CardProcessingStartTransactionUnknownListener
import io.mpos.core.common.obfuscated.MagstripeRefundAccessoryStep
import io.mpos.core.common.obfuscated.PaymentCardProcessingListener
import io.mpos.core.common.obfuscated.PaymentChargeContactListener
import io.mpos.core.common.obfuscated.PaymentTextDisplayerCommon
import io.mpos.core.common.obfuscated.PaymentTextDisplayerHelperCommon
import io.mpos.core.common.obfuscated.PaymentWorkflow
import io.mpos.core.common.obfuscated.QuickChipPaymentListener
import io.mpos.core.common.obfuscated.RefundContactlessListener
import io.mpos.core.common.obfuscated.TransactionWorkflowFactory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.platform.AbstractImageHelper
import io.mpos.shared.accessories.PaymentAccessoryRequirement
import io.mpos.shared.accessories.ProcessingOnDeviceMeasurement
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.PaymentDetailsCustomerVerificationDetailed
import io.mpos.shared.processors.TransactionProcessor
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.transactions.TransactionFlags
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.TransactionType
import java.util.EnumSet
import java.util.Locale

/**
 * quickChipEnabled only changes the listener for ICC charges. Verifications over ICC always get
 * the quick-chip listener, and every other branch ignores the flag.
 */
class PaymentChargeRefundWorkflow(transactionProcessor: TransactionProcessor,
                                  configuration: Configuration,
                                  locale: Locale,
                                  transaction: DefaultTransaction,
                                  interfaces: EnumSet<AbstractCardProcessingModule.ActiveInterface>,
                                  val quickChipEnabled: Boolean,
                                  fragmentFactory: TransactionWorkflowFactory,
                                  paymentUiHelper: AbstractImageHelper?,
                                  profiler: Profiler,
                                  paymentTextDisplayerCommon: PaymentTextDisplayerCommon,
                                  paymentTextDisplayerHelperCommon: PaymentTextDisplayerHelperCommon)
    : PaymentWorkflow(transactionProcessor, configuration, locale, transaction, fragmentFactory, paymentUiHelper, profiler, paymentTextDisplayerCommon, paymentTextDisplayerHelperCommon){

    companion object {
        private const val tag = "PaymentWorkflowRevised"
    }

    /**
     * Gives an abort, approval or failure that comes before interface selection a listener to
     * acknowledge through. Each call to listenerForSelectedInterface overwrites it.
     */
    private var workflowListener: CardProcessingDoneListener = CardProcessingStartTransactionUnknownListener(this)

    /**
     * Filtered once at construction against the configured processing options. Both the prompt
     * choice in internalStart and the set passed to the module in startTransaction use this
     * filtered set, not the raw interfaces argument.
     */
    private val activeInterfaces: EnumSet<AbstractCardProcessingModule.ActiveInterface> =
            ActiveInterfaceFilter.filterActiveInterfaces(configuration.processingOptionsContainer, interfaces)

    /**
     * Serves contactless charges and verifications. It is the only listener that also receives the
     * fragment factory.
     */
    private fun createChargeContactlessTransactionListener(): CardProcessingCoordinator {
        return CardProcessingCoordinator(
                transaction,
                profiler,
                paymentTextDisplayer,
                paymentTextDisplayerHelper,
                configuration.processingOptionsContainer,
                this,
                this.fragmentFactory)
    }

    private fun createPaymentChargeContactTransactionListener(): PaymentChargeContactListener {
        return PaymentChargeContactListener(
                transaction,
                profiler,
                paymentTextDisplayer,
                paymentTextDisplayerHelper,
                configuration.processingOptionsContainer,
                this)
    }

    private fun createPaymentChargeQuickChipTransactionListener(): QuickChipPaymentListener {
        return QuickChipPaymentListener(transaction,
                profiler,
                paymentTextDisplayer,
                paymentTextDisplayerHelper,
                configuration.processingOptionsContainer,
                this)
    }

    /**
     * Contactless refund listener used when US EMV refunds are disabled. It receives a fresh
     * MagstripeRefundAccessoryStep in place of the text displayer.
     */
    private fun createPaymentRefundContactlessTransactionListener(): RefundContactlessListener {
        return RefundContactlessListener(transaction,
                profiler,
                MagstripeRefundAccessoryStep(),
                paymentTextDisplayerHelper,
                configuration.processingOptionsContainer,
                this)
    }

    /**
     * Contactless refund handler chosen when isUsEmvRefundEnabled is set. Like the other refund
     * builder, it takes a new MagstripeRefundAccessoryStep instead of the text displayer.
     */
    private fun createPaymentUsRefundContactlessTransactionListener(): CardProcessingHandler {
        return CardProcessingHandler(transaction,
                profiler,
                MagstripeRefundAccessoryStep(),
                paymentTextDisplayerHelper,
                configuration.processingOptionsContainer,
                this)
    }

    /**
     * Handles refunds over the contact (ICC) interface.
     */
    private fun createRefundContactTransactionListener(): PaymentCardProcessingListener {
        return PaymentCardProcessingListener(transaction,
                profiler,
                paymentTextDisplayer,
                paymentTextDisplayerHelper,
                configuration.processingOptionsContainer,
                this)
    }

    /**
     * A null accessory ends the transaction with ACCESSORY_ERROR before any state change or
     * prompt. The payment details must be a DefaultPaymentDetails, or the cast below throws.
     */
    override fun internalStart() {
        if (transaction.accessory == null) {
            errorTransaction(DefaultMposError(ErrorType.ACCESSORY_ERROR, "Accessory is null during transaction start"))
            return
        }

        transaction.accessory.displayModule.cancelDisplayIdleScreenAfterTimeout()

        (transaction.paymentDetails as DefaultPaymentDetails).customerVerificationDetailed = PaymentDetailsCustomerVerificationDetailed.NONE
        // The prompt depends on whether NFC survived the filter. For example, filtered interfaces
        // {ICC, NFC} lead to the present-card prompt, while {ICC} alone leads to the processing
        // prompt. An NFC-capable refund is flagged for offline approval before the prompt appears.
        if (activeInterfaces.contains(AbstractCardProcessingModule.ActiveInterface.NFC)) {
            if (transaction.type == TransactionType.REFUND) {
                transaction.approvalType = TransactionFlags.ApprovalType.OFFLINE
            }
            displayPresentCard()
        } else {
            displayProcessing()
        }
    }

    /**
     * Each of these three overrides defers the base-class result to the current workflowListener.
     * The base call runs only inside the callback handed to that listener, so the listener
     * controls whether and when the workflow reports completion.
     */
    override fun returnAbortSuccess() {
        workflowListener.acknowledgeAbort {
            super.returnAbortSuccess()
        }
    }

    override fun returnApproved() {
        workflowListener.acknowledge {
            super.returnApproved()
        }
    }

    override fun returnFailure(error: MposError) {
        workflowListener.acknowledgeError(error) {
            super.returnFailure(error)
        }
    }

    /**
     * Moves the transaction to AWAITING_CARD. If the accessory lists NO_NFC_START_DISPLAY, a plain
     * prompt is shown with no completion notice, and card processing starts at once. Otherwise
     * processing starts only after the amount prompt reports success, and a prompt failure ends
     * the transaction with ERROR_TERMINAL_ERROR.
     */
    private fun displayPresentCard() {
        transaction.propagateStateChange(TransactionState.AWAITING_CARD)
        val accessory = transaction.accessory
        if (accessory.paymentAccessoryRequirements.contains(PaymentAccessoryRequirement.NO_NFC_START_DISPLAY)) {
            paymentTextDisplayerHelper.displayPrompt(accessory,
                    LocalizationPrompt.PRESENT_CARD,
                    null,
                    transaction.type,
                    createAmountString())
            startTransaction()
        } else {
            paymentTextDisplayerHelper.displayPromptWithAmountTextAndNotify(accessory,
                    object : GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> {
                        override fun onOperationFailure(operator: Accessory, error: MposError) {
                            errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
                        }

                        override fun onOperationSuccess(operator: Accessory, data: LocalizationPrompt) {
                            startTransaction()
                        }
                    },
                    LocalizationPrompt.PRESENT_CARD,
                    transaction.type,
                    transaction.amount,
                    transaction.currency,
                    createAmountString())
        }
    }

    /**
     * Used when NFC is not among the filtered interfaces. It sets AWAITING_EXECUTION and starts
     * card processing only after the processing prompt succeeds; a display failure errors the
     * transaction with ERROR_TERMINAL_ERROR.
     */
    private fun displayProcessing() {
        transaction.propagateStateChange(TransactionState.AWAITING_EXECUTION)
        paymentTextDisplayerHelper.displayPromptAndNotify(transaction.accessory,
                object : GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> {
                    override fun onOperationFailure(operator: Accessory, error: MposError) {
                        errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)
                    }

                    override fun onOperationSuccess(operator: Accessory, data: LocalizationPrompt) {
                        startTransaction()
                    }
                },
                LocalizationPrompt.PROCESSING_TRANSACTION,
                transaction.type,
                transaction.amount,
                transaction.currency)
    }

    /**
     * Holds whatever interface the module last passed to listenerForSelectedInterface, including
     * null. It stays null until that callback runs.
     */
    var selectedInterface: AbstractCardProcessingModule.ActiveInterface? = null

    /**
     * Called through the callback that startTransaction gives the module. ICC charges get the
     * contact listener, or the quick-chip listener when quickChipEnabled is set. ICC verifications
     * get quick-chip, and ICC refunds get the contact refund listener. NFC charges and
     * verifications get the coordinator, and NFC refunds get the US handler or the contactless
     * refund listener, depending on isUsEmvRefundEnabled. Any other type or interface, null
     * included, gets an unknown listener with a message. Every call builds a new listener and
     * replaces the previous one.
     */
    internal fun listenerForSelectedInterface(selectedInterface: AbstractCardProcessingModule.ActiveInterface?) : CardProcessingStartTransactionListener {
        this.selectedInterface = selectedInterface;

        workflowListener = when (selectedInterface) {
                    AbstractCardProcessingModule.ActiveInterface.ICC -> when (transaction.type) {
                        TransactionType.CHARGE -> {
                            if (!quickChipEnabled) {
                                createPaymentChargeContactTransactionListener()
                            } else {
                                createPaymentChargeQuickChipTransactionListener()
                            }
                        }
                        TransactionType.VERIFICATION -> createPaymentChargeQuickChipTransactionListener()
                        TransactionType.REFUND -> createRefundContactTransactionListener()
                        else -> CardProcessingStartTransactionUnknownListener(this, "Did not find Contact Workflow Listener " + transaction.type)
                    }
                    AbstractCardProcessingModule.ActiveInterface.NFC -> when (transaction.type) {
                        TransactionType.CHARGE, TransactionType.VERIFICATION -> createChargeContactlessTransactionListener()
                        TransactionType.REFUND -> {
                            if (configuration.processingOptionsContainer.isUsEmvRefundEnabled) {
                                createPaymentUsRefundContactlessTransactionListener()
                            } else {
                                createPaymentRefundContactlessTransactionListener()
                            }
                        }
                        else -> CardProcessingStartTransactionUnknownListener(this, "Did not find Contactless Workflow Listener " + transaction.type)
                    }
                    else -> CardProcessingStartTransactionUnknownListener(this, "Did not find Contactless Workflow Listener " + transaction.type)
                }
        return workflowListener
    }

    /**
     * Dereferences the accessory without a null check, so it relies on internalStart having
     * already rejected a null accessory. It reports the start of on-device processing to the
     * profiler under this class's simple name, then hands the module the filtered interfaces.
     */
    private fun startTransaction() {
        val accessory = transaction.accessory
        ProcessingOnDeviceMeasurement.reportBegin(profiler, PaymentChargeRefundWorkflow::class.java.simpleName)
        accessory.cardProcessingModule.startTransaction(
                transaction,
                pinBypassAllowed(),
                aidEvaluator,
                behaviors,
                activeInterfaces) { listenerForSelectedInterface(it) }
    }

}
