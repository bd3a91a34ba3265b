/*
 * Once a transaction is approved, replaces only the data of the payment details cached under the
 * key with the transaction's current data, then posts Approved with the identifier and key.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.transactions.DefaultTransaction
import kotlinx.coroutines.CoroutineScope

class ApprovedTransactionCacheCoroutine(
    private val gateway: TerminalGatewayImpl,
    private val key: String,
    private val transaction: DefaultTransaction,
    private val identifier: String
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // The key must already hold a PaymentDetails2, as OnlineAuthorizationCacheCoroutine
        // stores; if the entry is missing, !! throws.
        val oldDetails = TerminalGatewayImpl.paymentDetailsCache(gateway)
            .getSafe(key)!! as PaymentDetails2
        val newDetails = (transaction.paymentDetails as DefaultPaymentDetails).data
        TerminalGatewayImpl.paymentDetailsCache(gateway).putSafe(key, oldDetails.copy(allData = newDetails))
        TerminalGatewayImpl.postEvent(gateway, GatewayEvent.TransactionEvent.Approved(identifier, key))
    }
}
