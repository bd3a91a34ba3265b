package io.mpos.transactionprovider

import io.mpos.paymentdetails.ContactlessIndicatorState

/**
 * Extra information about the running transaction for the integrator's UI.
 */
fun interface TransactionInformation {
    fun getContactlessIndicatorState(): ContactlessIndicatorState
}
