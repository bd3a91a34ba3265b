/*
 * Lists the possible results of a transaction as singletons, plus VoidWithReason, which carries a
 * TransactionStatusDetailsCodes value.
 */
package io.mpos.core.common.obfuscated

import io.mpos.transactions.TransactionStatusDetailsCodes

sealed class TransactionOutcome {
    object Approved : TransactionOutcome()
    object Declined : TransactionOutcome()

    /**
     * Every member here extends TransactionOutcome directly rather than VoidableOutcome. The
     * nesting therefore only groups names, and an is VoidableOutcome check matches none of them.
     */
    sealed class VoidableOutcome : TransactionOutcome() {
        object Voided : TransactionOutcome()
        object VoidRejected : TransactionOutcome()
        object VoidPending : TransactionOutcome()
        /**
         * As a data class, two instances are equal when their reasons are equal.
         */
        data class VoidWithReason(
            val reason: TransactionStatusDetailsCodes
        ) : TransactionOutcome()
    }

    /**
     * As above, these members extend TransactionOutcome, not PendingOutcome, so an is
     * PendingOutcome check matches none of them.
     */
    sealed class PendingOutcome : TransactionOutcome() {
        object PendingStarted : TransactionOutcome()
        object PendingSuspended : TransactionOutcome()
        object PendingRetry : TransactionOutcome()
        object PendingTimeout : TransactionOutcome()
        object PendingDeferred : TransactionOutcome()
        object PendingCancelled : TransactionOutcome()
        object PendingCompleted : TransactionOutcome()
        object PendingAwaitingCard : TransactionOutcome()
        object PendingAuthorized : TransactionOutcome()
        object PendingVoided : TransactionOutcome()
    }
}
