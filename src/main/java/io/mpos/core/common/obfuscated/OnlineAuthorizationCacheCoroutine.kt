/*
 * When a transaction needs online authorization, stores its payment details under the key and then
 * posts PerformOnlineAuthorization with the identifier, key and source.
 * ApprovedTransactionCacheCoroutine later reads this entry back and replaces its data.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.transactions.DefaultTransaction
import kotlinx.coroutines.CoroutineScope

class OnlineAuthorizationCacheCoroutine(
    private val transaction: DefaultTransaction,
    private val gateway: TerminalGatewayImpl,
    private val key: String,
    private val identifier: String
) {

    suspend operator fun invoke(scope: CoroutineScope) {
        // The source is mapped first because the cache entry and the event both carry the mapped
        // form.
        val source = PaymentDetailsSourceMapper.toCachedSource(transaction.paymentDetails?.source)

        TerminalGatewayImpl.paymentDetailsCache(gateway).putSafe(key,
            PaymentDetails2(
                key,
                transaction.paymentDetails.scheme.toString(),
                (transaction.paymentDetails as DefaultPaymentDetails).customerVerificationDetailed.toString(),
                source,
                (transaction.paymentDetails as DefaultPaymentDetails).data
            )
        )
        TerminalGatewayImpl.postEvent(gateway, GatewayEvent.TransactionEvent.PerformOnlineAuthorization(identifier, key, source))
    }
}
