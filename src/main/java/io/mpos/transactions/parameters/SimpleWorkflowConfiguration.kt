/*
 * Configuration for workflow types with no options of their own, whose equality and hash depend
 * only on workflowType.
 */
package io.mpos.transactions.parameters

import io.mpos.transactions.TransactionWorkflowType

// This workflow is intended for internal usage
internal class SimpleWorkflowConfiguration(workflowType: TransactionWorkflowType) : WorkflowConfiguration(workflowType) {
    override fun hashCode(): Int {
        return workflowType.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // An exact class match is required, so a MotoWorkflowConfiguration of the same type is
        // never equal to this.
        if (SimpleWorkflowConfiguration::class.java != other?.javaClass) return false

        other as SimpleWorkflowConfiguration

        return workflowType == other.workflowType
    }
}
