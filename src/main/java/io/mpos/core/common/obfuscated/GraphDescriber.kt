/*
 * Renders a workflow graph's transition maps as text for error messages, one line per source state
 * with its arrows in brackets. States are printed by their runtime simple class name.
 */
package io.mpos.core.common.obfuscated

internal fun describeStates(map: Map<TransactionOutcome, WorkflowGraphImpl.TransitionSet>): String = map.formatStates()

internal fun describeTransitions(map: Map<ProcessingState, WorkflowGraphImpl.Target>): String = map.formatTransitions()

private fun Map<TransactionOutcome, WorkflowGraphImpl.TransitionSet>.formatStates(): String =
    map { "${it.key::class.java.simpleName} -> [${it.value.transitions.formatTransitions()}]" }
        .joinToString("\n")

private fun Map<ProcessingState, WorkflowGraphImpl.Target>.formatTransitions() =
    map {
        val target = when (val target = it.value) {
            is WorkflowGraphImpl.Target.GraphTarget -> "[${(target.graphOut as? WorkflowGraphImpl)?.name}]"
            is WorkflowGraphImpl.Target.StateTarget -> target.stateOut::class.java.simpleName
        }
        "${it.key::class.java.simpleName} -> ${target}"
    }.joinToString(", ")
