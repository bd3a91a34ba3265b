package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.paymentdetails.PinInformation
import io.mpos.shared.accessories.modules.listener.GenericOperationFailureListener
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.Currency
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.TransactionType
import java.math.BigDecimal

/**
 * The screens a payment workflow shows on the accessory at its fixed points: PIN entry, start of
 * execution, chosen application, card removal and completion. onSuccess runs once the screen is
 * shown; a display failure goes to onError instead, with ERROR_TERMINAL_ERROR. A transaction type
 * given explicitly replaces the transaction's own for the wording.
 */
interface PaymentTextDisplayer {

    fun displayPinUpdate(accessory: PaymentAccessory, pinInformation: PinInformation)

    fun displayExecution(accessory: PaymentAccessory, type: TransactionType?, onSuccess: Runnable, amount: BigDecimal?,
                         currency: Currency?, onError: GenericOperationFailureListener<TransactionStatusDetailsCodes>)

    fun displayApplicationSelected(accessory: PaymentAccessory, onSuccess: Runnable, onError: GenericOperationFailureListener<Accessory>)

    fun displayCardRemoval(accessory: PaymentAccessory, transaction: DefaultTransaction, onSuccess: Runnable,
                           onError: GenericOperationFailureListener<TransactionStatusDetailsCodes>) =
        displayCardRemoval(accessory, transaction, transaction.type, onSuccess, onError)

    fun displayCardRemoval(accessory: PaymentAccessory, transaction: DefaultTransaction, type: TransactionType?, onSuccess: Runnable,
                           onError: GenericOperationFailureListener<TransactionStatusDetailsCodes>)

    fun displayCardRemovalWithStatus(accessory: PaymentAccessory, transaction: DefaultTransaction, onSuccess: Runnable,
                                     onError: GenericOperationFailureListener<TransactionStatusDetailsCodes>)

    fun displayCompletedWithStatus(accessory: PaymentAccessory, transaction: DefaultTransaction, onSuccess: Runnable,
                                   onError: GenericOperationFailureListener<TransactionStatusDetailsCodes>)

    /** onDone runs after the completion screen whether or not it could be shown. */
    fun displayCompletion(accessory: PaymentAccessory, transaction: DefaultTransaction, onDone: Runnable) =
        displayCompletion(accessory, transaction, transaction.type, onDone)

    fun displayCompletion(accessory: PaymentAccessory, transaction: DefaultTransaction, type: TransactionType?, onDone: Runnable)
}
