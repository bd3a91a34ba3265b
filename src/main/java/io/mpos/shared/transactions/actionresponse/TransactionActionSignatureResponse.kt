package io.mpos.shared.transactions.actionresponse

import io.mpos.transactions.actionresponse.TransactionActionResponse

/**
 * The answer to a signature request: the captured signature image, or, with storeOnReceipt, that
 * the customer signs the printed receipt instead and no image is given.
 */
class TransactionActionSignatureResponse(
    val signature: ByteArray?,
    val storeOnReceipt: Boolean
) : TransactionActionResponse()
