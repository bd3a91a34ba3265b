/*
 * Implements TransactionProcessDetails by exposing each constructor argument as the matching
 * property, and TransactionMappers.createProcessDetails builds it. The information array is kept
 * as passed, without a copy.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError
import io.mpos.transactionprovider.TransactionInformation
import io.mpos.transactionprovider.TransactionProcessDetails
import io.mpos.transactionprovider.TransactionProcessDetailsState
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails

internal class TransactionProcessDetailsImpl(
    override val state: TransactionProcessDetailsState,
    override val stateDetails: TransactionProcessDetailsStateDetails,
    override val information: Array<String>,
    override val error: MposError?,
    override val transactionInformation: TransactionInformation,
    override val isAbortable: Boolean,
) : TransactionProcessDetails
