/*
 * Mutable holder for the latest mock transaction state, null until one is set.
 */
package io.mpos.mock

data class MockState(
    var lastTransactionState: MockTransactionState? = null
)
