package io.mpos.shared.transactions.actionresponse

import io.mpos.transactions.actionresponse.TransactionActionResponse

/**
 * The answer to a customer identification: whether the merchant confirmed the customer's identity.
 */
data class TransactionActionIdentificationResponse(
    val confirmed: Boolean
) : TransactionActionResponse()
