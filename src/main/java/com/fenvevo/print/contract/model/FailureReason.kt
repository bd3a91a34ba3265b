package com.fenvevo.print.contract.model

/**
 * Why a print job failed.
 */
sealed class FailureReason {
    object Unknown : FailureReason()
}
