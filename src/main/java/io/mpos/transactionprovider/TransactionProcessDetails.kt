package io.mpos.transactionprovider

import io.mpos.errors.MposError

/**
 * What a transaction process reports with each update: its state, the lines of text to show,
 * the error if it failed, and whether it can still be aborted.
 */
interface TransactionProcessDetails {
    val state: TransactionProcessDetailsState
    val stateDetails: TransactionProcessDetailsStateDetails
    val information: Array<String>
    val error: MposError?
    val transactionInformation: TransactionInformation
    val isAbortable: Boolean
}
