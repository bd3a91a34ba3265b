/*
 * Defines the abstract contract for a card-reading module on a payment accessory. Subclasses
 * implement card detection, transaction start, PIN entry, continuation after online authorization,
 * card-removal detection and abort, and most of these report back through a listener passed in.
 * The nested enums name the reasons, card types, error kinds, fallback states, reader interfaces
 * and traits that pass between the module and its callers. Four continuation hooks are no-ops by
 * default, so only modules that support them override them. A convenience overload turns a boolean
 * into a trait set and hands off to the abstract detection method.
 */
package io.mpos.shared.accessories.modules

import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.paymentdetails.InteracAccountType
import io.mpos.shared.accessories.modules.listener.CardProcessingAbortTransactionListener
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener
import io.mpos.shared.accessories.modules.listener.CardProcessingDetectCardListener
import io.mpos.shared.accessories.modules.listener.CardProcessingRemoveCardListener
import io.mpos.shared.accessories.modules.listener.CardProcessingRequestPINListener
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.shared.workflows.evaluator.AidEvaluator
import java.util.EnumSet

abstract class AbstractCardProcessingModule(accessory: PaymentAccessory) : AbstractModule(accessory) {
    companion object {
        @JvmField
        var CARD_REMOVAL_TIMEOUT_MILLISECONDS: Int = 5000
    }

    /**
     * UNKNOWN comes first in this enum and in the three that follow, so it is the catch-all value
     * when nothing more specific applies.
     */
    enum class CancelReason {
        UNKNOWN,
        CARD_REMOVED,
        PIN_TIMED_OUT,
        USER_CANCELED,
        USER_OPTED_OUT,
        NFC_TIMED_OUT,
        CONSUMER_CHOICE_SELECTED
    }

    enum class CardType {
        UNKNOWN,
        MAGSTRIPE,
        ICC,
        EMV
    }

    enum class EmvErrorType {
        UNKNOWN,
        CARD_NOT_RESPONDING,
        CARD_ICC_ERROR,
        CARD_NOT_SUPPORTED,
        INTERFACE_DISABLED,
        INTERFACE_SWITCH_TO_ICC_MSR_REQUIRED,
        INTERFACE_SWITCH_TO_ICC_REQUIRED
    }

    enum class FallbackStatus {
        UNKNOWN,
        ALLOWED,
        NOT_ALLOWED
    }

    enum class ActiveInterface {
        MAGSTRIPE,
        ICC,
        NFC
    }

    /**
     * These flags travel into card detection and tell the module which consumer options it may
     * offer while it waits for a card.
     */
    enum class CardProcessingTrait{
        OPT_OUT_AVAILABLE,
        CONSUMER_CHOICE_AVAILABLE
    }

    /**
     * This starts as null, and this base class never assigns it, so it holds a listener only after
     * a subclass or caller sets it.
     */
    var cardDetectionListener: CardProcessingDetectCardListener? = null

    abstract fun abortTransaction(transaction: DefaultTransaction, listener: CardProcessingAbortTransactionListener?)
    abstract fun detectCardOnInterface(interfaces: EnumSet<ActiveInterface>,
                                       traits: EnumSet<CardProcessingTrait>,
                                       listener: CardProcessingDetectCardListener)

    abstract fun detectCardRemoval(listener: CardProcessingRemoveCardListener, ignoreCancels: Boolean)
    abstract fun continueTransactionWithOnlineAuthorization(transaction: DefaultTransaction, onlineDialogSuccessful: Boolean, listener: CardProcessingContinueTransactionListener?)
    abstract fun requestPIN(transaction: DefaultTransaction, allowPinBypass: Boolean, listener: CardProcessingRequestPINListener?)
    abstract fun setNewTransaction(transaction: DefaultTransaction)
    /**
     * listenerProvider maps the interface the card was read on to a listener. This lets the caller
     * supply a different listener for magstripe, chip or NFC instead of one fixed listener.
     */
    abstract fun startTransaction(transaction: DefaultTransaction, allowPinBypass: Boolean, evaluator: AidEvaluator, behaviors: EnumSet<ProcessingOptions.Behavior>, interfaces: EnumSet<ActiveInterface>, listenerProvider: (ActiveInterface) -> CardProcessingStartTransactionListener)

    /** Does nothing unless overridden. */
    open fun continueTransactionWithAppSelection(transaction: DefaultTransaction,
                                                 selectedApplication: ApplicationInformation,
                                                 genericOperationSuccessFailureListener: GenericOperationSuccessFailureListener<PaymentAccessory, DefaultTransaction>) {}

    /** Does nothing unless overridden. */
    open fun continueTransactionWithLanguage(transaction: DefaultTransaction, language: String) {}

    /** Does nothing unless overridden. */
    open fun continueTransactionWithAccountSelection(transaction: DefaultTransaction, accountType: InteracAccountType) {}

    /** Does nothing unless overridden. */
    open fun continueTransactionWithDccSelection(transaction: DefaultTransaction, listener: CardProcessingContinueTransactionListener){}

    /**
     * allowOptOut = true gives {OPT_OUT_AVAILABLE} and false gives an empty set.
     * CONSUMER_CHOICE_AVAILABLE is never added on this path, so callers who need it must use the
     * trait overload.
     */
    fun detectCardOnInterface(interfaces: EnumSet<ActiveInterface>,
                              allowOptOut: Boolean,
                              listener: CardProcessingDetectCardListener) {
        // noneOf returns an empty, mutable set, so the trait can be added afterwards.
        val traits = EnumSet.noneOf(CardProcessingTrait::class.java)
        if (allowOptOut) {
            traits.add(CardProcessingTrait.OPT_OUT_AVAILABLE)
        }
        detectCardOnInterface(interfaces, traits, listener)
    }
}
