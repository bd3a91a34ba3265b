/*
 * Answers both continue-transaction outcomes, success and failure, with empty bodies, so a caller
 * that needs a CardProcessingContinueTransactionListener can ignore the result.
 */
package io.mpos.core.common.obfuscated

import io.mpos.accessories.payment.PaymentAccessory
import io.mpos.errors.MposError
import io.mpos.shared.accessories.modules.listener.CardProcessingContinueTransactionListener
import io.mpos.transactions.Transaction

internal class NoOpContinueTransactionListener: CardProcessingContinueTransactionListener {
    override fun failure(accessory: PaymentAccessory?, transaction: Transaction?, error: MposError?) {
    }

    override fun success(accessory: PaymentAccessory?, transaction: Transaction?) {
    }
}
