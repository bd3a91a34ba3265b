/*
 * Implements CardProcessingStartTransactionListener, which receives the events of a card
 * transaction started on a payment accessory: outcomes, online authorization, identification, PIN
 * updates, selections, EMV errors and alternative-card fallback. The class is internal and open,
 * so a subclass in this module overrides the callbacks its flow uses. Unlike the detect-card and
 * continue listeners, accessory and transaction arguments are non-null types here.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.MposError
import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.paymentdetails.PinInformation
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.accessories.modules.listener.CardProcessingStartTransactionListener
import io.mpos.shared.paymentdetails.MagstripeInformation
import io.mpos.shared.transactions.DefaultTransaction
import java.util.Locale

internal open class NoOpStartTransactionListener : CardProcessingStartTransactionListener {

    override fun approved(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        TODO("Not yet implemented")
    }

    override fun failure(accessory: PaymentAccessory, transaction: DefaultTransaction, error: MposError) {
        TODO("Not yet implemented")
    }

    override fun declined(accessory: PaymentAccessory, transaction: DefaultTransaction) {
        TODO("Not yet implemented")
    }

    override fun onlineAuthorization(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction
    ) {
        TODO("Not yet implemented")
    }

    /**
     * Only magstripeInformation may be null here, and isFallback marks whether the card change
     * counts as a fallback.
     */
    override fun alternativeCard(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction,
        cardType: AbstractCardProcessingModule.CardType,
        magstripeInformation: MagstripeInformation?,
        isFallback: Boolean,
    ) {
        TODO("Not yet implemented")
    }

    override fun identified(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction
    ) {
        TODO("Not yet implemented")
    }

    override fun pinUpdate(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction,
        pinUpdate: PinInformation,
        text: Array<String>?
    ) {
        TODO("Not yet implemented")
    }

    /**
     * This callback and dccSelection are the only ones that return a Boolean, so an override must
     * give the caller a yes or no answer rather than just being notified.
     */
    override fun continueAfterIdentification(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction
    ): Boolean {
        TODO("Not yet implemented")
    }

    override fun appSelection(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction,
        applications: MutableList<ApplicationInformation>
    ) {
        TODO("Not yet implemented")
    }

    override fun emvError(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction,
        emvErrorType: AbstractCardProcessingModule.EmvErrorType,
        fallbackStatus: AbstractCardProcessingModule.FallbackStatus?
    ) {
        TODO("Not yet implemented")
    }

    override fun dccSelection(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction
    ): Boolean {
        TODO("Not yet implemented")
    }

    override fun manualApplicationSelection(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction
    ) {
        TODO("Not yet implemented")
    }

    override fun cancel(
        accessory: PaymentAccessory,
        transaction: DefaultTransaction,
        cancelReason: AbstractCardProcessingModule.CancelReason
    ) {
        TODO("Not yet implemented")
    }

    /**
     * This callback gets no accessory or transaction. Instead it receives the card's and the
     * terminal's locale lists and a continueAction Runnable for going on afterward.
     */
    override fun switchToShopperLanguage(
        cardPreferredLanguages: MutableList<Locale>,
        terminalLanguages: MutableList<Locale>,
        continueAction: Runnable
    ) {
        TODO("Not yet implemented")
    }

    /**
     * This callback takes no arguments, so an override gets no accessory or transaction context
     * from the call itself.
     */
    override fun accountSelection() {
        TODO("Not yet implemented")
    }

}
