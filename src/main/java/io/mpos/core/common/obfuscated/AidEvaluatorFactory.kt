/*
 * Picks the AID evaluator for a transaction: a priority-based one built from the configured AID
 * constraints, or one that leaves the application list unchanged.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.paymentdetails.DefaultPaymentDetails
import io.mpos.shared.provider.ProcessingOptions
import io.mpos.shared.provider.ProcessingOptionsContainer
import io.mpos.shared.workflows.evaluator.AidEvaluator
import io.mpos.transactions.Transaction

class AidEvaluatorFactory(private val processingOptions: ProcessingOptionsContainer) {
    fun createEvaluator(transaction: Transaction): AidEvaluator = when {
        // Because of &&, the cast only runs when preferred AID selection is enabled, and it
        // requires payment details of type DefaultPaymentDetails.
        processingOptions.accessoryBehaviors.contains(ProcessingOptions.Behavior.PREFERRED_AID_SELECTION) &&
                !(transaction.paymentDetails as DefaultPaymentDetails).manualApplicationSelection -> PriorityAidEvaluator(processingOptions.aidConstraints)
        else -> PassThroughAidEvaluator()
    }
}
