/*
 * Pairs a transaction with its recorded mock calls; Java callers may omit calls, which defaults to
 * empty.
 */
package io.mpos.mock

import io.mpos.transactions.Transaction

data class MockTransactionState @JvmOverloads constructor (
    val transaction: Transaction,
    val calls: List<MockCallType> = mutableListOf()
)
