package io.mpos.core.common.obfuscated

import io.mpos.accessories.Accessory
import io.mpos.transactionprovider.TransactionProcessDetailsStateDetails
import io.mpos.transactions.parameters.TransactionParameters

/**
 * What a process step may read from and report to the process that runs it.
 */
internal interface ProcessInteraction {

    /**
     * Set when the process was started for a transaction already registered with the backend.
     */
    val sessionIdentifier: String?

    val transactionParameters: TransactionParameters?

    val accessories: Accessory

    fun updateStateDetails(stateDetails: TransactionProcessDetailsStateDetails)
}
