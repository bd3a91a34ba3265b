/*
 * Lists the statuses a printing process can report, most of them as singleton objects. Only a
 * failure carries data, namely the MposError that caused it.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.MposError

sealed class PrintingStatus {
    /**
     * The simple class name makes each object print as its own name, for example "IdleStatus".
     */
    override fun toString(): String {
        return this::class.java.simpleName
    }

    object IdleStatus : PrintingStatus()
    object PrintingStatusDone : PrintingStatus()
    object PrintingStatusFinished : PrintingStatus()
    object PrintingStatusCancelled : PrintingStatus()
    object PrintingStatusWaiting : PrintingStatus()
    object PrintingStatusPrinting : PrintingStatus()
    object PrintingStatusReady : PrintingStatus()
    object PrintingStatusAborted : PrintingStatus()
    data class PrintingStatusFailed(val mposError: MposError) : PrintingStatus() {
        /**
         * Prints only the error type, for example "Failed(<errorType>)", not the full error.
         */
        override fun toString(): String {
            return "Failed(" + mposError.errorType + ")"
        }
    }
}
