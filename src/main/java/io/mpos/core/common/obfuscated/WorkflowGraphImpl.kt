package io.mpos.core.common.obfuscated

/**
 * Strict transitions, meaning every defined workflow state (i.e. [TransactionOutcome]s) define which processing states
 * (i.e. [ProcessingState]) can follow up to the transition and in which situations.
 *
 * Loose transitions define which processing states can follow; any other transition is simply ignored.
 */
internal class WorkflowGraphImpl internal constructor(
    workflowState: TransactionOutcome,
    graph: Map<TransactionOutcome, TransitionSet>,
    val name: String,
) : TransactionWorkflow {

    val state: TransactionOutcome = workflowState
    private val transitions: Map<TransactionOutcome, TransitionSet> = graph

    /**
     * Returns the workflow after the transition; this instance never changes state.
     */
    override fun outcome(): TransactionOutcome = state

    override fun stateDescription(): String = "[$name] ${state::class.java.simpleName}"

    override fun withProcessingState(transition: ProcessingState): TransactionWorkflow {
        val currentState = state::class.java.simpleName
        val allowedTransition = transition::class.java.simpleName

        // A state with no registered transitions is a dead end: any transition from it throws.
        val transitionSet = checkNotNull(transitions[state]) {
            "[$name] $currentState does not exist in ${describeStates(transitions)}"
        }

        // Loose sets return this unchanged for unknown transitions; strict sets throw and list the
        // allowed ones.
        val target = when (transitionSet) {
            is TransitionSet.Loose -> transitionSet.transitions[transition] ?: return this
            is TransitionSet.Strict -> checkNotNull(transitionSet.transitions[transition]) {
                "[$name] $currentState -> $allowedTransition does not exist, possible transitions are: ${describeTransitions(transitionSet.transitions)}"
            }
        }

        // After a graph target, later withProcessingState calls follow the nested graph's transitions, not this
        // graph's.
        return when (target) {
            is Target.GraphTarget -> {
                // Entering a nested graph advances it once with Idle.
                val targetWorkflow = target.graphOut.withProcessingState(ProcessingState.Idle)
                targetWorkflow
            }
            is Target.StateTarget -> WorkflowGraphImpl(target.stateOut, transitions, name)
        }
    }

    internal sealed class Target {
        class StateTarget(internal val stateOut: TransactionOutcome) : Target()
        class GraphTarget(internal val graphOut: TransactionWorkflow) : Target()
    }

    internal sealed class TransitionSet {
        /**
         * Lookups use ProcessingState equality, so transition values must compare equal to their
         * registered keys.
         */
        internal abstract val transitions: Map<ProcessingState, Target>

        /**
         * All allowed transitions must be registered.
         */
        data class Strict(internal override val transitions: Map<ProcessingState, Target>) : TransitionSet()

        /**
         * Allowed transitions are registered; any other transition is ignored.
         */
        data class Loose(internal override val transitions: Map<ProcessingState, Target>) : TransitionSet()
    }
}
