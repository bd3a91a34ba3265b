package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.shared.transactions.DefaultTransaction

/**
 * Receives the result of a payment workflow step. Every callback does nothing by default, so a
 * workflow overrides only the results it acts on.
 */
open class DefaultPaymentListener {
    open fun onAuthorized() {}

    open fun onDeclined() {}

    open fun onCompleted() {}

    open fun onStarted() {}

    open fun onFinished() {}

    open fun onCancelled() {}

    open fun onFailed(error: MposError) {}

    open fun onUnhandledFailure(error: MposError) {}

    open fun onOnlinePinRequested(transaction: DefaultTransaction) {}

    open fun onTransactionUpdated(transaction: DefaultTransaction, oldTransaction: DefaultTransaction) {}
}
