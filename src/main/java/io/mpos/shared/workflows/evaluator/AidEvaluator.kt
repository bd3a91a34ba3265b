package io.mpos.shared.workflows.evaluator

import io.mpos.shared.paymentdetails.DefaultApplicationInformation

/**
 * Chooses, from the applications a card offers, those that may be used and in which order.
 */
interface AidEvaluator {
    fun evaluate(aidEntryList: List<DefaultApplicationInformation>): List<DefaultApplicationInformation>
}
