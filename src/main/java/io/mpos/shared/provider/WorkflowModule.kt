package io.mpos.shared.provider

import E2.a_2

import io.mpos.core.common.obfuscated.Workflow
import io.mpos.shared.transactions.DefaultTransaction
import io.mpos.transactions.TransactionType
import io.mpos.transactions.TransactionWorkflowType

class WorkflowModule {
    /**
     * get() is called only on the candidate chosen by the transaction's type.
     */
    fun providePaymentWorkflow(
        paymentWorkflowForCharge: a_2<out Workflow>,
        giftCardTransactionWorkflow: a_2<out Workflow>,
        paymentWorkflowForRefund: a_2<out Workflow>,
        transaction: DefaultTransaction
    ): Workflow = when (transaction.type) {
        // Gift-card charges take the gift-card workflow; all other charges take the charge
        // workflow.
        TransactionType.CHARGE -> if (transaction.workflow == TransactionWorkflowType.GIFT_CARD) {
            giftCardTransactionWorkflow
        } else {
            paymentWorkflowForCharge
        }
        TransactionType.CASHOUT,
        TransactionType.BALANCE_INQUIRY,
        TransactionType.ACTIVATION -> giftCardTransactionWorkflow
        TransactionType.REFUND -> paymentWorkflowForRefund
        // Verification and preauthorization reuse the charge workflow. Any type not listed throws
        // IllegalStateException.
        TransactionType.VERIFICATION,
        TransactionType.PREAUTHORIZE -> paymentWorkflowForCharge
        else -> throw IllegalStateException("")
    }.get()
}
