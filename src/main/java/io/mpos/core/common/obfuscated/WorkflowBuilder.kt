/*
 * Builds a TransactionWorkflow graph one transition at a time. whenever and ignoreAllExcept pair a
 * source outcome with a processing state. The add methods file that pair under the source outcome
 * in a shared map, as a Strict or Loose set pointing to a target state or a nested graph. build
 * then hands the map, the start outcome and the name to WorkflowGraphImpl.
 */
package io.mpos.core.common.obfuscated

internal class WorkflowBuilder(
    private val name: String,
    private val initialState: TransactionOutcome = TransactionOutcome.Approved,
) {
    /**
     * Keyed by source outcome, each key holds only one kind of set, Strict or Loose, and lists
     * each processing state at most once.
     */
    private val transitions = mutableMapOf<TransactionOutcome, WorkflowGraphImpl.TransitionSet>()

    fun whenever(workflowState: TransactionOutcome, workflowTransition: ProcessingState) = TransitionRule.Whenever(workflowState, workflowTransition)
    fun ignoreAllExcept(workflowState: TransactionOutcome, workflowTransition: ProcessingState) = TransitionRule.IgnoreAllExcept(workflowState, workflowTransition)

    fun addLooseTransition(rule: TransitionRule.IgnoreAllExcept, workflowState: TransactionOutcome) = with(rule) {
        // Inside with(rule), this.workflowState is the rule's source outcome, while plain
        // workflowState is the parameter, which is the target outcome.
        val current = transitions[this.workflowState]
        val stateTransitions: Map<ProcessingState, WorkflowGraphImpl.Target> = if (current == null) {
            emptyMap()
        } else {
            check(current is WorkflowGraphImpl.TransitionSet.Loose) { "Cannot add `${WorkflowGraphImpl.TransitionSet.Loose::class.java.simpleName}` with other operators" }
            check(!current.transitions.containsKey(workflowTransition)) { "Transition $workflowTransition is already registered" }
            current.transitions
        }
        // The map is rebuilt and replaced, not changed in place. For example,
        // ignoreAllExcept(Approved, Idle) with target Approved stores Loose({Idle ->
        // StateTarget(Approved)}) under Approved.
        transitions[this.workflowState] = WorkflowGraphImpl.TransitionSet.Loose(stateTransitions + mapOf(workflowTransition to WorkflowGraphImpl.Target.StateTarget(workflowState)))
    }

    fun addStrictTransition(rule: TransitionRule.Whenever, workflowState: TransactionOutcome) = with(rule) {
        val current = transitions[this.workflowState]
        val stateTransitions: Map<ProcessingState, WorkflowGraphImpl.Target> = if (current == null) {
            emptyMap()
        } else {
            // Adding a Strict entry after a Loose one for the same source outcome throws
            // IllegalStateException, and so does repeating a processing state.
            check(current is WorkflowGraphImpl.TransitionSet.Strict) { "Cannot add `${WorkflowGraphImpl.TransitionSet.Strict::class.java.simpleName}` with other operators" }
            check(!current.transitions.containsKey(workflowTransition)) { "Transition $workflowTransition is already registered" }
            current.transitions
        }
        transitions[this.workflowState] = WorkflowGraphImpl.TransitionSet.Strict(stateTransitions + mapOf(workflowTransition to WorkflowGraphImpl.Target.StateTarget(workflowState)))
    }

    fun addStrictGraphTransition(rule: TransitionRule.Whenever, workflowGraph: TransactionWorkflow) = with(rule) {
        val current = transitions[this.workflowState]
        val stateTransitions: Map<ProcessingState, WorkflowGraphImpl.Target> = if (current == null) {
            emptyMap()
        } else {
            check(current is WorkflowGraphImpl.TransitionSet.Strict) { "Cannot add `${WorkflowGraphImpl.TransitionSet.Strict::class.java.simpleName}` with other operators" }
            check(!current.transitions.containsKey(workflowTransition)) { "Transition $workflowTransition is already registered" }
            current.transitions
        }
        // The nested graph is stored as given, and WorkflowGraphImpl advances it with Idle when
        // this transition fires.
        transitions[this.workflowState] = WorkflowGraphImpl.TransitionSet.Strict(stateTransitions + mapOf(workflowTransition to WorkflowGraphImpl.Target.GraphTarget(workflowGraph)))
    }

    /**
     * If initialState never received a transition, the first withProcessingState call on the result throws.
     */
    fun build(): TransactionWorkflow = WorkflowGraphImpl(initialState, transitions, name)

    /**
     * The subtype decides which add methods accept a rule: Whenever goes to the strict ones, and
     * IgnoreAllExcept goes to addLooseTransition.
     */
    internal sealed class TransitionRule {
        internal data class Whenever(
            internal val workflowState: TransactionOutcome,
            internal val workflowTransition: ProcessingState,
        ) : TransitionRule()

        internal data class IgnoreAllExcept(
            internal val workflowState: TransactionOutcome,
            internal val workflowTransition: ProcessingState,
        ) : TransitionRule()
    }
}
