/*
 * Builds named transaction workflows as state graphs. Each step pairs a TransactionOutcome with a
 * ProcessingState through whenever and names the outcome that follows; some steps instead hand off
 * to a whole nested workflow. The default workflow runs a straight chain up to
 * PendingAwaitingCard, then branches on the next processing state into the ICC, NFC, magstripe
 * fallback or terminal-disconnect void graph. Every factory creates a fresh WorkflowBuilder and
 * returns builder.build(), so each call, including each nested branch, yields a new graph. Each of
 * the five sub-workflow factories has a transition into Declined.
 */
package io.mpos.core.common.obfuscated

import io.mpos.core.common.obfuscated.ProcessingState.ActiveState.ActiveAborted
import io.mpos.core.common.obfuscated.ProcessingState.ActiveState.ActiveAwaitingInput
import io.mpos.core.common.obfuscated.ProcessingState.ActiveState.ActiveCompleted
import io.mpos.core.common.obfuscated.ProcessingState.ActiveState.ActiveDeferred
import io.mpos.core.common.obfuscated.ProcessingState.ActiveState.ActiveFailed
import io.mpos.core.common.obfuscated.ProcessingState.ActiveState.ActiveGranted
import io.mpos.core.common.obfuscated.ProcessingState.ActiveState.ActiveProcessing
import io.mpos.core.common.obfuscated.ProcessingState.ActiveState.ActiveRetrying
import io.mpos.core.common.obfuscated.ProcessingState.ActiveState.ActiveTimedOut
import io.mpos.core.common.obfuscated.ProcessingState.Idle
import io.mpos.core.common.obfuscated.ProcessingState.WaitingState.WaitingForCard
import io.mpos.core.common.obfuscated.ProcessingState.WaitingState.WaitingForConfirmation
import io.mpos.core.common.obfuscated.ProcessingState.WaitingState.WaitingForPin
import io.mpos.core.common.obfuscated.ProcessingState.WaitingState.WaitingForSignature
import io.mpos.core.common.obfuscated.ProcessingState.WaitingState.WaitingForTip
import io.mpos.core.common.obfuscated.TransactionOutcome.Approved
import io.mpos.core.common.obfuscated.TransactionOutcome.Declined
import io.mpos.core.common.obfuscated.TransactionOutcome.PendingOutcome.PendingAuthorized
import io.mpos.core.common.obfuscated.TransactionOutcome.PendingOutcome.PendingAwaitingCard
import io.mpos.core.common.obfuscated.TransactionOutcome.PendingOutcome.PendingCancelled
import io.mpos.core.common.obfuscated.TransactionOutcome.PendingOutcome.PendingCompleted
import io.mpos.core.common.obfuscated.TransactionOutcome.PendingOutcome.PendingRetry
import io.mpos.core.common.obfuscated.TransactionOutcome.PendingOutcome.PendingStarted
import io.mpos.core.common.obfuscated.TransactionOutcome.PendingOutcome.PendingTimeout
import io.mpos.core.common.obfuscated.TransactionOutcome.PendingOutcome.PendingVoided
import io.mpos.core.common.obfuscated.TransactionOutcome.VoidableOutcome.VoidPending
import io.mpos.core.common.obfuscated.TransactionOutcome.VoidableOutcome.VoidRejected
import io.mpos.core.common.obfuscated.TransactionOutcome.VoidableOutcome.VoidWithReason
import io.mpos.core.common.obfuscated.TransactionOutcome.VoidableOutcome.Voided
import io.mpos.transactions.TransactionStatusDetailsCodes

/**
 * Holds no state, so its factories can be called in any order and any number of times.
 */
internal object TransactionWorkflows {
    fun createDefaultWorkflow(): TransactionWorkflow {
        val builder = WorkflowBuilder("DEFAULT")
        // Linear lead-in: Approved with Idle goes to PendingStarted, then ActiveGranted to Voided,
        // WaitingForCard to PendingCompleted, and ActiveRetrying to PendingAwaitingCard, where the
        // branching below starts.
        builder.addStrictTransition(builder.whenever(Approved, Idle), PendingStarted)
        builder.addStrictTransition(builder.whenever(PendingStarted, ActiveGranted), Voided)
        builder.addStrictTransition(builder.whenever(Voided, WaitingForCard), PendingCompleted)
        builder.addStrictTransition(builder.whenever(PendingCompleted, ActiveRetrying), PendingAwaitingCard)

        // From PendingAwaitingCard the processing state picks the card graph: ActiveAwaitingInput
        // enters ICC, while ActiveFailed enters NFC.
        builder.addStrictGraphTransition(builder.whenever(PendingAwaitingCard, ActiveAwaitingInput), createIccWorkflow())
        builder.addStrictGraphTransition(builder.whenever(PendingAwaitingCard, ActiveFailed), createNfcWorkflow())

        // ActiveProcessing enters magstripe fallback; ActiveTimedOut enters a void graph carrying
        // ERROR_TERMINAL_ERROR as its reason.
        builder.addStrictGraphTransition(builder.whenever(PendingAwaitingCard, ActiveProcessing), createMagstripeFallbackWorkflow())
        builder.addStrictGraphTransition(builder.whenever(PendingAwaitingCard, ActiveTimedOut), createVoidByTerminalDisconnectWorkflow(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR))

        return builder.build()
    }

    /**
     * @param initialState the state this workflow starts in
     */
    fun createIccWorkflow(initialState: TransactionOutcome = Approved): TransactionWorkflow {
        // Callers in this object pass no argument, so the graph starts in Approved, the source of
        // its first transition.
        val builder = WorkflowBuilder("ICC", initialState)

        // Main path: PendingAuthorized, VoidRejected, PendingVoided, VoidPending, PendingRetry,
        // then Declined, each step advanced by one specific processing state.
        builder.addStrictTransition(builder.whenever(Approved, Idle), PendingAuthorized)
        builder.addStrictTransition(builder.whenever(PendingAuthorized, WaitingForTip), VoidRejected)
        builder.addStrictTransition(builder.whenever(VoidRejected, WaitingForPin), PendingVoided)
        builder.addStrictTransition(builder.whenever(PendingVoided, ActiveDeferred), VoidPending)
        builder.addStrictTransition(builder.whenever(VoidPending, WaitingForConfirmation), PendingRetry)

        builder.addStrictTransition(builder.whenever(PendingRetry, ActiveGranted), Declined)
        // ActiveAborted in the first three states hands off to a new card-removal graph, but in
        // VoidPending it only moves to PendingRetry.
        builder.addStrictGraphTransition(builder.whenever(PendingAuthorized, ActiveAborted), createAbortByCardRemovalWorkflow())
        builder.addStrictGraphTransition(builder.whenever(VoidRejected, ActiveAborted), createAbortByCardRemovalWorkflow())
        builder.addStrictGraphTransition(builder.whenever(PendingVoided, ActiveAborted), createAbortByCardRemovalWorkflow())
        builder.addStrictTransition(builder.whenever(VoidPending, ActiveAborted), PendingRetry)

        // ActiveTimedOut is handled only in these three states; VoidPending and PendingRetry have
        // no timeout branch in this graph.
        builder.addStrictGraphTransition(builder.whenever(PendingAuthorized, ActiveTimedOut), createVoidByTerminalDisconnectWorkflow(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR))
        builder.addStrictGraphTransition(builder.whenever(VoidRejected, ActiveTimedOut), createVoidByTerminalDisconnectWorkflow(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR))
        builder.addStrictGraphTransition(builder.whenever(PendingVoided, ActiveTimedOut), createVoidByTerminalDisconnectWorkflow(TransactionStatusDetailsCodes.ERROR_TERMINAL_ERROR))

        return builder.build()
    }

    /**
     * Workflow that voids with the given [reason] and then ends in [Declined].
     */
    fun createVoidByTerminalDisconnectWorkflow(reason: TransactionStatusDetailsCodes): TransactionWorkflow {
        // Unlike ICC, no initial state is passed to the builder.
        val builder = WorkflowBuilder("WORKFLOW_VOID_BY_TERMINAL_DISCONNECT")

        // Both steps build VoidWithReason from the same reason, so the outcome reached here and
        // the source of the loose transition name the same void.
        builder.addStrictTransition(builder.whenever(Approved, Idle), VoidWithReason(reason))
        // From the void, only WaitingForSignature is singled out, leading to Declined; with
        // ERROR_TERMINAL_ERROR this gives Approved, VoidWithReason(ERROR_TERMINAL_ERROR),
        // Declined.
        builder.addLooseTransition(builder.ignoreAllExcept(VoidWithReason(reason), WaitingForSignature), Declined)

        return builder.build()
    }

    /**
     * Workflow that describes what happens if a card is removed
     */
    fun createAbortByCardRemovalWorkflow(): TransactionWorkflow {
        val builder = WorkflowBuilder("ABORT_BY_CARD_REMOVAL")

        // Path: PendingCancelled, then on ActiveGranted a void with ABORTED_SHOPPER_REMOVED_CARD,
        // then Declined on WaitingForSignature.
        builder.addStrictTransition(builder.whenever(Approved, Idle), PendingCancelled)
        builder.addStrictTransition(
            builder.whenever(PendingCancelled, ActiveGranted),
            VoidWithReason(TransactionStatusDetailsCodes.ABORTED_SHOPPER_REMOVED_CARD)
        )
        builder.addLooseTransition(
            builder.ignoreAllExcept(
                VoidWithReason(TransactionStatusDetailsCodes.ABORTED_SHOPPER_REMOVED_CARD),
                WaitingForSignature
            ), Declined
        )

        return builder.build()
    }

    /**
     * Follows the ICC main path but skips VoidPending: PendingVoided goes straight to PendingRetry
     * on ActiveDeferred, and there are no abort or timeout branches.
     */
    fun createNfcWorkflow(): TransactionWorkflow {
        val builder = WorkflowBuilder("NFC")

        builder.addStrictTransition(builder.whenever(Approved, Idle), PendingAuthorized)
        builder.addStrictTransition(builder.whenever(PendingAuthorized, WaitingForTip), VoidRejected)
        builder.addStrictTransition(builder.whenever(VoidRejected, WaitingForPin), PendingVoided)
        builder.addStrictTransition(builder.whenever(PendingVoided, ActiveDeferred), PendingRetry)
        builder.addStrictTransition(builder.whenever(PendingRetry, ActiveGranted), Declined)

        return builder.build()
    }

    /**
     * Path: PendingTimeout, PendingAuthorized, PendingRetry, Declined. ActiveGranted advances both
     * PendingTimeout and PendingRetry, so the current outcome decides which step applies.
     */
    fun createMagstripeFallbackWorkflow(): TransactionWorkflow {
        val builder = WorkflowBuilder("MAGSTRIPE_FALLBACK")
        builder.addStrictTransition(builder.whenever(Approved, Idle), PendingTimeout)
        builder.addStrictTransition(builder.whenever(PendingTimeout, ActiveGranted), PendingAuthorized)
        builder.addStrictTransition(builder.whenever(PendingAuthorized, ActiveCompleted), PendingRetry)
        builder.addStrictTransition(builder.whenever(PendingRetry, ActiveGranted), Declined)
        return builder.build()
    }
}
