/*
 * A fallback CardProcessingDoneListener that ends the transaction through unsupported() for each
 * event that would need real handling. Events that can be handled without a chosen interface still
 * go on: cancels and EMV errors reach the workflow's own handlers, accessory failures become
 * terminal errors, the language switch continues at once, and PIN updates are dropped. Both yes/no
 * questions from the module get a fixed false.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.logger.logWarn
import io.mpos.paymentdetails.ApplicationInformation
import io.mpos.paymentdetails.PinInformation
import io.mpos.shared.accessories.modules.AbstractCardProcessingModule
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.paymentdetails.MagstripeInformation
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionStatusDetailsCodes
import java.util.Locale

/**
 * Stands for the card processing listener while no card interface has been chosen, or when no
 * listener exists for the interface and transaction type. Outcomes are acknowledged at once; a
 * card event that needs a real listener ends the transaction with an internal error carrying
 * the message.
 */
internal class CardProcessingStartTransactionUnknownListener @JvmOverloads constructor(
    private val paymentWorkflow: PaymentWorkflow,
    private val message: String = "No card processing listener was selected"
) : CardProcessingDoneListener {

    private val tag = "CardProcessingStartTransactionUnknownListener"

    /**
     * Logs the constructor's message as a warning and errors the transaction with
     * ERROR_SDK_INTERNAL_ERROR. The same message goes into the INTERNAL_INCONSISTENCY error, so
     * the log and the error match.
     */
    private fun unsupported() {
        logWarn(tag, message)
        paymentWorkflow.errorTransaction(TransactionStatusDetailsCodes.ERROR_SDK_INTERNAL_ERROR,
                DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, message))
    }

    override fun accountSelection() = unsupported()

    override fun alternativeCard(accessory: PaymentAccessory, transaction: DefaultTransaction, cardType: AbstractCardProcessingModule.CardType,
                                 magstripeInformation: MagstripeInformation?, isFallback: Boolean) = unsupported()

    override fun appSelection(accessory: PaymentAccessory, transaction: DefaultTransaction, applications: List<ApplicationInformation>) = unsupported()

    override fun approved(accessory: PaymentAccessory, transaction: DefaultTransaction) = unsupported()

    override fun cancel(accessory: PaymentAccessory, transaction: DefaultTransaction, cancelReason: AbstractCardProcessingModule.CancelReason) =
        paymentWorkflow.handleCancelReason(cancelReason)

    /**
     * These are fixed answers: no processing options are consulted here, unlike in a listener
     * chosen for an interface.
     */
    override fun continueAfterIdentification(accessory: PaymentAccessory, transaction: DefaultTransaction): Boolean = false

    override fun dccSelection(accessory: PaymentAccessory, transaction: DefaultTransaction): Boolean = false

    override fun declined(accessory: PaymentAccessory, transaction: DefaultTransaction) = unsupported()

    override fun emvError(accessory: PaymentAccessory, transaction: DefaultTransaction, emvErrorType: AbstractCardProcessingModule.EmvErrorType,
                          fallbackStatus: AbstractCardProcessingModule.FallbackStatus?) =
        paymentWorkflow.handleEmvError(emvErrorType, fallbackStatus)

    override fun failure(accessory: PaymentAccessory, transaction: DefaultTransaction, error: MposError) =
        paymentWorkflow.errorTransaction(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR, error)

    override fun identified(accessory: PaymentAccessory, transaction: DefaultTransaction) = unsupported()

    override fun manualApplicationSelection(accessory: PaymentAccessory, transaction: DefaultTransaction) = unsupported()

    override fun onlineAuthorization(accessory: PaymentAccessory, transaction: DefaultTransaction) = unsupported()

    /**
     * PIN updates are dropped without any display.
     */
    override fun pinUpdate(accessory: PaymentAccessory, transaction: DefaultTransaction, pinUpdate: PinInformation, text: Array<String>?) {
    }

    /**
     * The language switch is skipped: continueAction runs at once on the calling thread.
     */
    override fun switchToShopperLanguage(cardPreferredLanguages: List<Locale>, terminalLanguages: List<Locale>, continueAction: Runnable) =
        continueAction.run()
}
