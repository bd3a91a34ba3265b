/*
 * Sealed base for workflow configurations, with a Builder entry point and a default chooser per
 * workflow type.
 */
package io.mpos.transactions.parameters

import io.mpos.transactions.TransactionWorkflowType

sealed class WorkflowConfiguration(
    val workflowType: TransactionWorkflowType
) {
    class Builder {

        fun moto() = MotoWorkflowConfiguration.Builder()
    }
}

/**
 * MOTO gets the builder defaults (review on, CVV and address off); every other type gets a
 * SimpleWorkflowConfiguration.
 */
internal fun defaultWorkflowConfiguration(workflowType: TransactionWorkflowType): WorkflowConfiguration {
    return when (workflowType) {
        TransactionWorkflowType.MOTO -> WorkflowConfiguration.Builder().moto().build()
        else -> SimpleWorkflowConfiguration(workflowType)
    }
}
