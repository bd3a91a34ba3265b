/*
 * Models where a processing flow stands, as a closed set of singleton states. ActiveState groups
 * the running and finished states, WaitingState groups steps waiting on a PIN, confirmation, tip,
 * card or signature, and Idle stands alone at the top level. Because the hierarchy is sealed, a
 * when over ProcessingState can be exhaustive.
 */
package io.mpos.core.common.obfuscated

sealed class ProcessingState {
    sealed class ActiveState : ProcessingState() {
        object ActiveAwaitingInput : ActiveState()
        object ActiveProcessing : ActiveState()
        object ActiveCompleted : ActiveState()
        object ActiveFailed : ActiveState()
        object ActiveAborted : ActiveState()
        object ActiveTimedOut : ActiveState()
        object ActiveGranted : ActiveState()
        object ActiveDeferred : ActiveState()
        object ActiveRetrying : ActiveState()
    }

    sealed class WaitingState : ProcessingState() {
        object WaitingForPin : WaitingState()
        object WaitingForConfirmation : WaitingState()
        object WaitingForTip : WaitingState()
        object WaitingForCard : WaitingState()
        object WaitingForSignature : WaitingState()
    }

    object Idle : ProcessingState()
}
