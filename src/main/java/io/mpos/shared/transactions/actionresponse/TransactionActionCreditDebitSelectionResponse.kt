package io.mpos.shared.transactions.actionresponse

import io.mpos.transactions.actionresponse.TransactionActionResponse

/**
 * The answer to a credit/debit selection: which of the two the card is to be used as.
 */
data class TransactionActionCreditDebitSelectionResponse(
    val type: Type
) : TransactionActionResponse() {

    enum class Type {
        CREDIT,
        DEBIT
    }
}
