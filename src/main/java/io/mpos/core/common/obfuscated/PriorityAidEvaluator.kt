/*
 * Keeps only applications whose identifier starts with a configured AID, trying the preferred
 * priorities first and then the standard ones, and sorts the result by index. If neither list
 * matches any application, the result is empty rather than the input.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.paymentdetails.DefaultApplicationInformation
import io.mpos.shared.workflows.evaluator.AidEvaluator

class PriorityAidEvaluator(
        private val aidConstraints: AidConstraints
) : AidEvaluator {

    /**
     * The group kept is the priority value that appears first in the constraint list, not the
     * smallest value. Example: preferred [A1 priority 2, B2 priority 1] with applications [B2x,
     * A1y] keeps priority 2 and returns [A1y].
     */
    override fun evaluate(applications: List<DefaultApplicationInformation>): List<DefaultApplicationInformation> = selectByPriority(
            aidConstraints.preferredPriorities,
            applications
    ).takeIf { it.isNotEmpty() }?.let {
        it.sortedWith(PrimaryIndexComparator(defaultIndex = 0xFF))
    } ?: selectByPriority(
            aidConstraints.standardPriorities,
            applications
    ).takeIf { it.isNotEmpty() }?.let {
        it.sortedWith(SecondaryIndexComparator(defaultIndex = 0xFF))
    } ?: emptyList()

    // Keeps only the applications matching the first priority group that has any match
    private fun selectByPriority(priorities: List<AidConstraints.Entry>, applications: List<DefaultApplicationInformation>): List<DefaultApplicationInformation> = priorities
            .filter { priority -> applications.any { it.applicationIdentifier?.startsWith(priority.aid) == true } }
            .groupBy { it.priority }
            .toList()
            .take(1)
            .flatMap { it.second }
            .flatMap { priority -> applications.filter { it.applicationIdentifier?.startsWith(priority.aid) == true } }
}
