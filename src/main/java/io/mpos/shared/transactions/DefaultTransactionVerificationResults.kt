package io.mpos.shared.transactions

import io.mpos.transactions.TransactionVerificationResult
import io.mpos.transactions.TransactionVerificationResults

/**
 * The backend's address (postcode and street) and security code checks of a card-not-present
 * payment. A check the backend did not report is null.
 */
class DefaultTransactionVerificationResults(
    val avsZipCode: TransactionVerificationResult?,
    val avsStreet: TransactionVerificationResult?,
    val cvv: TransactionVerificationResult?
) : TransactionVerificationResults {

    /**
     * The checks folded into one outcome for the merchant: any mismatch decides, then any
     * unknown result, then any match; with nothing checked the outcome is NOT_CHECKED.
     */
    val combinedMotoResult: TransactionVerificationResult
        get() {
            val results = listOfNotNull(avsZipCode, avsStreet, cvv)
            return when {
                TransactionVerificationResult.MISMATCH in results -> TransactionVerificationResult.MISMATCH
                TransactionVerificationResult.UNKNOWN in results -> TransactionVerificationResult.UNKNOWN
                TransactionVerificationResult.MATCH in results -> TransactionVerificationResult.MATCH
                else -> TransactionVerificationResult.NOT_CHECKED
            }
        }
}
