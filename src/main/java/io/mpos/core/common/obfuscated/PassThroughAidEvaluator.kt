/*
 * An AID evaluator that returns the given application list as is, without filtering or reordering
 * it.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.paymentdetails.DefaultApplicationInformation
import io.mpos.shared.workflows.evaluator.AidEvaluator

class PassThroughAidEvaluator : AidEvaluator {
    override fun evaluate(aidEntryList: List<DefaultApplicationInformation>) = aidEntryList
}
