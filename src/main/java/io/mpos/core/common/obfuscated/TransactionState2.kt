/*
 * Models a transaction's progress as pairs of in-progress and completed states for registering,
 * executing, finalizing and voiding. While registering, only the client transaction id is known.
 * TransactionRegistered links that id to the transactionId that every later state carries together
 * with an accessory id.
 */
package io.mpos.core.common.obfuscated

import io.mpos.transactions.TransactionStatusDetailsCodes

/**
 * As a subclass of GatewayCommand, these states can be passed wherever that type is accepted.
 */
sealed class TransactionState2 : GatewayCommand() {
    data class TransactionRegistering(val clientTransactionId: String) : TransactionState2()
    data class TransactionRegistered(val clientTransactionId: String, val transactionId: String) : TransactionState2()
    data class TransactionExecuting(val accessoryId: String, val transactionId: String) : TransactionState2()
    data class TransactionExecuted(val accessoryId: String, val transactionId: String) : TransactionState2()
    data class TransactionFinalizing(val accessoryId: String, val transactionId: String) : TransactionState2()
    data class TransactionFinalized(val accessoryId: String, val transactionId: String) : TransactionState2()
    data class TransactionVoiding(val accessoryId: String, val transactionId: String) : TransactionState2()
    /**
     * Only the voided state keeps a reason, matching the voidReason of the void command.
     */
    data class TransactionVoided(val accessoryId: String, val transactionId: String, val reason: TransactionStatusDetailsCodes) : TransactionState2()
}
