/*
 * Picks one of three workflow providers from the transaction's type, and for a charge also from
 * its workflow. It then calls get only on the chosen one, so the other two providers are never
 * asked for an instance.
 */
package io.mpos.shared.provider

import javax.inject.Provider

import io.mpos.core.common.obfuscated.Workflow
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionType
import io.mpos.transactions.TransactionWorkflowType

class WorkflowModule {
    fun providePaymentWorkflow(
        paymentWorkflowForCharge: Provider<out Workflow>,
        giftCardTransactionWorkflow: Provider<out Workflow>,
        paymentWorkflowForRefund: Provider<out Workflow>,
        transaction: DefaultTransaction
    ): Workflow = when (transaction.type) {
        // A charge takes the gift-card workflow only when its workflow is GIFT_CARD; any other
        // workflow takes the charge workflow.
        TransactionType.CHARGE -> if (transaction.workflow == TransactionWorkflowType.GIFT_CARD) {
            giftCardTransactionWorkflow
        } else {
            paymentWorkflowForCharge
        }
        // Cashout, balance inquiry and activation always use the gift-card workflow; types not
        // listed end in IllegalStateException.
        TransactionType.CASHOUT,
        TransactionType.BALANCE_INQUIRY,
        TransactionType.ACTIVATION -> giftCardTransactionWorkflow
        TransactionType.REFUND -> paymentWorkflowForRefund
        TransactionType.VERIFICATION,
        TransactionType.PREAUTHORIZE -> paymentWorkflowForCharge
        else -> throw IllegalStateException("")
    }.get()
}
