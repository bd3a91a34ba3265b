package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.errors.MposError
import io.mpos.shared.accessories.modules.listener.DccSelectionRequestListener
import io.mpos.shared.processors.OnlineTransactionProcessor
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.Currency
import io.mpos.transactions.TransactionState

/**
 * The currency conversion step before the card goes online. When enabled and the card's issuer
 * currency (tag 5F28) differs from the transaction's source currency (tag 5F2A, else the
 * transaction currency), the shopper is asked on the accessory; otherwise the step succeeds at once.
 */
class OnlineFlow(
    private val transaction: DefaultTransaction,
    private val transactionProcessor: OnlineTransactionProcessor,
    private val listener: OnlineTransactionListener,
    private val issuerCountryCurrencyResolver: IssuerCountryCurrencyResolver,
    private val enabled: Boolean,
    private val arqcCurrencyResolver: ArqcCurrencyResolver,
    private val paymentTextDisplayerHelper: PaymentTextDisplayerHelper
) : TransactionStep() {

    override fun execute() {
        val accessory = transaction.accessory
        if (!enabled || accessory == null || !isForeignCurrencyCard()) {
            listener.onSuccess()
            return
        }
        transaction.propagateStateChange(TransactionState.AWAITING_DCC_SELECTION)
        accessory.interactionModule.requestDccSelection(transaction, object : DccSelectionRequestListener {
            override fun success(accessory: Accessory, dccAccepted: Boolean) {
                if (state != FlowState.ABORT) listener.onSuccess()
            }

            override fun failure(accessory: Accessory, error: MposError) {
                if (state != FlowState.ABORT) listener.onFailure(error)
            }
        })
    }

    private fun isForeignCurrencyCard(): Boolean {
        val paymentDetails = transaction.paymentDetails ?: return false
        val issuerCurrency = issuerCountryCurrencyResolver.resolveIssuerCurrency(paymentDetails)
        val sourceCurrency = arqcCurrencyResolver.resolveCurrency(paymentDetails).takeIf { it != Currency.UNKNOWN } ?: transaction.currency
        return issuerCurrency != Currency.UNKNOWN && issuerCurrency != sourceCurrency
    }
}
