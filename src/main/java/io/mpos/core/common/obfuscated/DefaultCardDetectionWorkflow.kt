/*
 * Runs the card-detection step of a payment. start checks for an accessory, marks the transaction
 * AWAITING_CARD and shows a prompt. Only once the prompt is shown does it ask the card processing
 * module to detect a card on the interfaces the current FallbackReason permits. The module's
 * success, cancel or failure becomes success with payment details, a contactless upgrade, a cancel
 * with an aborted transaction, or a failure on the caller's listener. The detecting flag spans the
 * detection call and decides whether abort is accepted, and a fallback state only takes effect if
 * setState is called before start.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.paymentdetails.PaymentDetailsSource
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessCancelUpgradeFailureListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.helper.Profiler
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.paymentdetails.MagstripeInformation
import io.mpos.shared.paymentdetails.PaymentDetailsFallbackReason
import io.mpos.shared.paymentdetails.PaymentDetailsMagstripeWrapper
import io.mpos.shared.paymentdetails.PaymentDetailsSchemesContainer
import io.mpos.shared.processors.TransactionProcessor
import io.mpos.shared.provider.CardHelper
import io.mpos.shared.provider.configuration.Configuration
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionState
import io.mpos.transactions.TransactionStatus
import io.mpos.transactions.TransactionStatusDetailsCodes
import java.util.EnumSet
import java.util.Locale

/**
 * Asks the shopper for the card and waits until the accessory detects one. The state decides the
 * interfaces offered: a chip only after a chip-only fallback, the stripe only for a magstripe
 * fallback, otherwise chip and stripe, each as far as the processing options allow. While the
 * contactless upgrade is allowed, the shopper's OK key switches to contactless instead.
 */
class DefaultCardDetectionWorkflow(
    private val transactionProcessor: TransactionProcessor,
    private val configuration: Configuration,
    private val locale: Locale,
    private val transaction: DefaultTransaction,
    fragmentFactory: TransactionWorkflowFactory,
    profiler: Profiler
) : AbstractFlow(fragmentFactory, profiler), CardDetectionWorkflow {

    /**
     * Read when the prompt, the interfaces, the upgrade flag and the payment details are chosen,
     * so a change through setState affects only detections started afterwards.
     */
    private var state: FallbackReason = FallbackReason.WAITING_FOR_CARD
    /**
     * True from the moment detection is requested until the module reports success, cancel or
     * failure, or a disconnect is signalled; canBeAborted and abort depend on it.
     */
    private var detecting = false
    private val paymentTextDisplayerHelper: PaymentTextDisplayerHelper = PaymentTextDisplayerHelperCommon()

    override fun setState(state: FallbackReason) {
        this.state = state
    }

    override fun start(listener: GenericOperationSuccessCancelUpgradeFailureListener<DefaultTransaction, DefaultPaymentDetails>) {
        val accessory = transaction.accessory
        // Without an accessory nothing is shown, the transaction state is left as it was, and the
        // listener fails at once with an ACCESSORY_ERROR.
        if (accessory == null) {
            listener.onOperationFailure(transaction, DefaultMposError(ErrorType.ACCESSORY_ERROR, "Accessory is null during card detection"))
            return
        }
        transaction.propagateStateChange(TransactionState.AWAITING_CARD)
        // The card is asked for once the prompt is shown; a prompt failure ends the detection.
        paymentTextDisplayerHelper.displayPromptAndNotify(accessory, object : GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> {
            override fun onOperationSuccess(operator: Accessory?, data: LocalizationPrompt?) = detect(accessory, listener)

            // A failure without an error is still reported, with a substitute ACCESSORY_ERROR, so
            // the listener never receives a null error from this path.
            override fun onOperationFailure(operator: Accessory?, error: MposError?) =
                listener.onOperationFailure(transaction, error ?: DefaultMposError(ErrorType.ACCESSORY_ERROR, "The accessory could not show the prompt"))
        }, prompt(), transaction.type, transaction.amount, transaction.currency)
    }

    /**
     * Only the magstripe fallback asks for a swipe; every other state, chip-only fallbacks
     * included, shows the general present-card prompt.
     */
    private fun prompt(): LocalizationPrompt =
        if (state == FallbackReason.MAGSTRIPE_FALLBACK_ALLOWED) LocalizationPrompt.SWIPE_CARD_WITHOUT_AMOUNT else LocalizationPrompt.PRESENT_CARD

    private fun interfaces(): EnumSet<AbstractCardProcessingModule.ActiveInterface> {
        // Example: INSERT_REQUIRED requests only ICC, while WAITING_FOR_CARD requests ICC and
        // MAGSTRIPE. The requested set is then passed, with the processing options container, to
        // ActiveInterfaceFilter, whose result is what the accessory is asked to use.
        val requested = when (state) {
            FallbackReason.WAITING_FOR_CARD_ICC_ONLY, FallbackReason.INSERT_REQUIRED -> EnumSet.of(AbstractCardProcessingModule.ActiveInterface.ICC)
            FallbackReason.MAGSTRIPE_FALLBACK_ALLOWED -> EnumSet.of(AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE)
            else -> EnumSet.of(AbstractCardProcessingModule.ActiveInterface.ICC, AbstractCardProcessingModule.ActiveInterface.MAGSTRIPE)
        }
        return ActiveInterfaceFilter.filterActiveInterfaces(configuration.processingOptionsContainer, requested)
    }

    private fun detect(accessory: PaymentAccessory,
                       listener: GenericOperationSuccessCancelUpgradeFailureListener<DefaultTransaction, DefaultPaymentDetails>) {
        // Set before the request so that an abort arriving while the accessory waits for a card is
        // accepted.
        detecting = true
        // Only this state lets the module offer the contactless switch; the cancel handler below
        // turns the resulting cancel reasons into upgrades.
        val upgradeAllowed = state == FallbackReason.WAITING_FOR_CARD_ALLOW_CONTACTLESS_UPGRADE
        accessory.cardProcessingModule.detectCardOnInterface(interfaces(), upgradeAllowed, object : CardProcessingDetectCardListener {
            override fun success(accessory: PaymentAccessory, cardType: AbstractCardProcessingModule.CardType, magstripeInformation: MagstripeInformation?) {
                detecting = false
                listener.onOperationSuccess(transaction, detectedDetails(cardType, magstripeInformation))
            }

            override fun cancel(accessory: PaymentAccessory, cancelReason: AbstractCardProcessingModule.CancelReason) {
                detecting = false
                when (cancelReason) {
                    // These two reasons leave the transaction status untouched and report an
                    // upgrade instead of a cancel; the second targets contactless with a CVM limit
                    // of zero.
                    AbstractCardProcessingModule.CancelReason.USER_OPTED_OUT -> listener.onOperationUpgrade(transaction, UpgradeTarget.CONTACTLESS)
                    AbstractCardProcessingModule.CancelReason.CONSUMER_CHOICE_SELECTED -> listener.onOperationUpgrade(transaction, UpgradeTarget.CONTACTLESS_CVM_LIMIT_ZERO)
                    else -> {
                        // Every other reason aborts the transaction. Only NFC_TIMED_OUT is
                        // recorded as a present-card timeout; the rest are recorded as shopper
                        // aborted.
                        transaction.status = TransactionStatus.ABORTED
                        transaction.statusDetails.code = if (cancelReason == AbstractCardProcessingModule.CancelReason.NFC_TIMED_OUT)
                            TransactionStatusDetailsCodes.ABORTED_PRESENT_CARD_TIMED_OUT else TransactionStatusDetailsCodes.ABORTED_SHOPPER_ABORTED
                        listener.onOperationCancel(transaction)
                    }
                }
            }

            override fun failure(accessory: PaymentAccessory, error: MposError) {
                detecting = false
                listener.onOperationFailure(transaction, error)
            }
        })
    }

    /**
     * A swiped card brings its stripe data and the scheme read from the account number; a
     * swipe asked for as fallback is marked as such. A chip card brings only its source.
     */
    private fun detectedDetails(cardType: AbstractCardProcessingModule.CardType, magstripeInformation: MagstripeInformation?): DefaultPaymentDetails {
        val details = DefaultPaymentDetails()
        // A MAGSTRIPE type without stripe information is treated like a chip card, so no stripe
        // fields are ever set from null.
        if (cardType != AbstractCardProcessingModule.CardType.MAGSTRIPE || magstripeInformation == null) {
            details.source = PaymentDetailsSource.ICC
            return details
        }
        // The fallback reason is fixed to CARD_ERROR, whatever caused the fallback.
        if (state == FallbackReason.MAGSTRIPE_FALLBACK_ALLOWED) {
            details.source = PaymentDetailsSource.MAGNETIC_STRIPE_FALLBACK
            details.isFallback = true
            details.fallbackReason = PaymentDetailsFallbackReason.CARD_ERROR
        } else {
            details.source = PaymentDetailsSource.MAGNETIC_STRIPE
        }
        val wrapper = PaymentDetailsMagstripeWrapper(details)
        wrapper.magstripeInformation = magstripeInformation
        // The scheme is derived from the masked account number on the stripe, and the same value
        // fills both details.scheme and the wrapper's scheme name.
        val scheme = CardHelper.schemeForAccountNumber(magstripeInformation.maskedAccountNumber, true)
        wrapper.schemeName = PaymentDetailsSchemesContainer.schemeNameForScheme(scheme)
        details.scheme = scheme
        return details
    }

    /**
     * True only while a detection is outstanding, which is the same condition abort checks first.
     */
    override fun canBeAborted(): Boolean = detecting

    /** The detection on the accessory is stopped; its cancel then ends the detection. */
    override fun abort(callback: AbortCallback) {
        val accessory = transaction.accessory
        // Before detection starts, after it ends, or with no accessory, the caller gets
        // TRANSACTION_NO_LONGER_ABORTABLE and the module is not contacted.
        if (!detecting || accessory == null) {
            callback.failure(DefaultMposError(ErrorType.TRANSACTION_NO_LONGER_ABORTABLE))
            return
        }
        accessory.cardProcessingModule.abortTransaction(transaction, object : CardProcessingAbortTransactionListener {
            // Success only reports the module's answer to the abort; detecting stays true until
            // the detection's own callback clears it.
            override fun success(accessory: PaymentAccessory, transaction: DefaultTransaction) = callback.success()

            override fun failure(accessory: PaymentAccessory, transaction: DefaultTransaction, error: MposError) = callback.failure(error)
        })
    }

    override fun abortAsResultOfAccessoryDisconnect() {
        // Only clears the flag and calls no listener, so later abort requests are refused.
        detecting = false
    }
}
