/*
 * Turns each payment screen into a single prompt call on the helper and adapts the helper's prompt
 * listener back to the caller's callbacks. Success always runs the caller's Runnable. On the
 * transaction screens, a failure becomes ERROR_TERMINAL_ERROR with the accessory's error, or a
 * generic accessory error when the accessory gave none. Card removal, removal with status and
 * completion take workflow, amount and currency from the transaction, while execution uses the
 * amount and currency passed in. PIN updates go straight to the display module and never pass
 * through the helper.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.paymentdetails.PinInformation
import io.mpos.shared.accessories.modules.listener.DisplayPinUpdateListener
import io.mpos.shared.accessories.modules.listener.GenericOperationFailureListener
import io.mpos.shared.accessories.modules.listener.GenericOperationSuccessFailureListener
import io.mpos.shared.errors.DefaultMposError
import io.mpos.shared.localization.LocalizationPrompt
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.Currency
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.TransactionType
import java.math.BigDecimal
import javax.inject.Inject

/**
 * The common PaymentTextDisplayer: each screen is a localized prompt shown through the
 * PaymentTextDisplayerHelper.
 */
open class PaymentTextDisplayerCommon @Inject constructor(
    @JvmField protected val promptPresenter: PaymentTextDisplayerHelper
) : PaymentTextDisplayer {

    /**
     * Used without dependency injection; it falls back to a new PaymentTextDisplayerHelperCommon.
     */
    constructor() : this(PaymentTextDisplayerHelperCommon())

    /** The PIN screen shows the digits entered so far; its outcome does not steer the card. */
    override fun displayPinUpdate(accessory: PaymentAccessory, pinInformation: PinInformation) {
        accessory.displayModule.displayPinUpdate(pinInformation, arrayOf(), object : DisplayPinUpdateListener {
            override fun onOperationSuccess(operator: Accessory?, data: PinInformation?) {
            }

            override fun onOperationFailure(operator: Accessory?, error: MposError?) {
            }
        })
    }

    override fun displayExecution(accessory: PaymentAccessory, type: TransactionType?, onSuccess: Runnable, amount: BigDecimal?,
                                  currency: Currency?, onError: GenericOperationFailureListener<TransactionStatusDetailsCodes>) {
        // No arguments are passed, so when amount and currency are both non-null the helper
        // formats them into the prompt's single argument; if either is null the prompt gets no
        // argument.
        promptPresenter.displayPromptAndNotify(accessory, listener(onSuccess, onError), LocalizationPrompt.PROCESSING_TRANSACTION,
                type, amount, currency)
    }

    override fun displayApplicationSelected(accessory: PaymentAccessory, onSuccess: Runnable, onError: GenericOperationFailureListener<Accessory>) {
        // Unlike the other screens, the accessory and its error reach onError unchanged, because
        // this failure listener is typed on Accessory rather than on a status code; a null error
        // stays null here.
        promptPresenter.displayPrompt(accessory, object : GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> {
            override fun onOperationSuccess(operator: Accessory?, data: LocalizationPrompt?) {
                onSuccess.run()
            }

            override fun onOperationFailure(operator: Accessory?, error: MposError?) {
                onError.onOperationFailure(operator, error)
            }
        }, LocalizationPrompt.PROCESSING_TRANSACTION)
    }

    override fun displayCardRemoval(accessory: PaymentAccessory, transaction: DefaultTransaction, type: TransactionType?, onSuccess: Runnable,
                                    onError: GenericOperationFailureListener<TransactionStatusDetailsCodes>) {
        // This overload passes no status code, so the REMOVE_CARD text is used and never a
        // status's own text; type can differ from the transaction's when the caller overrides it.
        promptPresenter.displayOrRemoveAfterDelay(accessory, listener(onSuccess, onError), LocalizationPrompt.REMOVE_CARD,
                type, transaction.workflow, transaction.amount, transaction.currency)
    }

    override fun displayCardRemovalWithStatus(accessory: PaymentAccessory, transaction: DefaultTransaction, onSuccess: Runnable,
                                              onError: GenericOperationFailureListener<TransactionStatusDetailsCodes>) {
        // The transaction's status code is passed along, so wherever that code has its own
        // localized text, the text replaces REMOVE_CARD_WITH_STATUS.
        promptPresenter.displayCompletionPrompt(accessory, listener(onSuccess, onError), LocalizationPrompt.REMOVE_CARD_WITH_STATUS,
                transaction.statusDetails.code, transaction.type, transaction.workflow, transaction.amount, transaction.currency)
    }

    override fun displayCompletedWithStatus(accessory: PaymentAccessory, transaction: DefaultTransaction, onSuccess: Runnable,
                                            onError: GenericOperationFailureListener<TransactionStatusDetailsCodes>) {
        promptPresenter.displayCompletionPrompt(accessory, listener(onSuccess, onError), LocalizationPrompt.COMPLETED_WITH_STATUS,
                transaction.statusDetails.code, transaction.type, transaction.workflow, transaction.amount, transaction.currency)
    }

    override fun displayCompletion(accessory: PaymentAccessory, transaction: DefaultTransaction, type: TransactionType?, onDone: Runnable) {
        // onDone serves as success and, through the lambda, as failure too, so the accessory's
        // error is dropped and nothing reaches a failure callback.
        promptPresenter.displayCompletionPrompt(accessory, listener(onDone) { _, _ -> onDone.run() }, LocalizationPrompt.COMPLETED_WITH_STATUS,
                transaction.statusDetails.code, type, transaction.workflow, transaction.amount, transaction.currency)
    }

    /**
     * The prompt handed back on success is ignored; callers only learn that the screen is up.
     */
    private fun listener(onSuccess: Runnable, onError: GenericOperationFailureListener<TransactionStatusDetailsCodes>) =
        object : GenericOperationSuccessFailureListener<Accessory, LocalizationPrompt> {
            override fun onOperationSuccess(operator: Accessory?, data: LocalizationPrompt?) {
                onSuccess.run()
            }

            override fun onOperationFailure(operator: Accessory?, error: MposError?) {
                onError.onOperationFailure(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR,
                        error ?: DefaultMposError(ErrorType.ACCESSORY_ERROR, "The accessory could not show the prompt"))
            }
        }
}
