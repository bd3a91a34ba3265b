/*
 * Wraps a selected InteracAccountType as a TransactionActionResponse; as a data class it compares
 * and hashes by that value.
 */
package io.mpos.shared.transactions.actionresponse

import io.mpos.paymentdetails.InteracAccountType
import io.mpos.transactions.actionresponse.TransactionActionResponse

internal data class TransactionActionInteracAccountSelectionResponse(
    val selectedInteracAccountType: InteracAccountType
) : TransactionActionResponse()
