package io.mpos.core.common.obfuscated

import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.MposError
import io.mpos.paymentdetails.PinInformation
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionStatusDetailsCodes
import io.mpos.transactions.TransactionType
import java.math.BigDecimal
import io.mpos.transactions.Currency

/**
 * The screens a payment workflow shows on the accessory at its fixed points: PIN entry, start of
 * execution, card removal and completion.
 */
interface PaymentTextDisplayer {

    fun displayPinUpdate(accessory: PaymentAccessory, pinInformation: PinInformation)

    /** onSuccess runs once the prompt is shown; a display failure goes to onError instead. */
    fun displayExecution(accessory: PaymentAccessory, type: TransactionType?, onSuccess: Runnable, amount: BigDecimal?,
                         currency: Currency?, onError: (TransactionStatusDetailsCodes, MposError) -> Unit)

    fun displayCardRemoval(accessory: PaymentAccessory, transaction: DefaultTransaction, onSuccess: Runnable,
                           onError: (TransactionStatusDetailsCodes, MposError) -> Unit)

    /** onDone runs after the prompt whether or not it could be shown. */
    fun displayCompletion(accessory: PaymentAccessory, transaction: DefaultTransaction, onDone: Runnable)
}
