/*
 * Maps a FailureReason to the string resources for a failed print job's title and message. Both
 * whens are exhaustive over the sealed class, so a new reason needs a branch in each.
 */
package com.fenvevo.print.contract.helper

import com.fenvevo.base.common.R
import com.fenvevo.print.contract.model.FailureReason
import javax.inject.Inject

/**
 * The texts shown for a failed print job.
 */
class FailureReasonStringMapper @Inject constructor() {

    fun getTitleForFailureReason(reason: FailureReason): Int? =
        when (reason) {
            FailureReason.Unknown -> R.string.sumup_print_failed_title
        }

    fun getMessageForFailureReason(reason: FailureReason): Int =
        when (reason) {
            FailureReason.Unknown -> R.string.sumup_print_failed_message
        }
}
