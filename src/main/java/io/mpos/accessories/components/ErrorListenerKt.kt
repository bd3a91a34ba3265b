/*
 * Turns any throwable from a component step into one failure callback on this ErrorListener,
 * logging it under the caller's tag first. A cancellation is only logged at debug level, and the
 * listener is not told.
 */
package io.mpos.accessories.components

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.errors.MposRuntimeException
import io.mpos.logger.logDebug
import io.mpos.logger.logError
import io.mpos.shared.errors.DefaultMposError
import java.util.concurrent.CancellationException

fun ErrorListener.reportException(tag: String, t: Throwable) {
    when (t) {
        is CancellationException -> {
            logDebug(tag, "component step was cancelled")
        }
        else -> {
            val error: MposError = when (t) {
                is MposRuntimeException -> {
                    logError(tag, "MposError", t)
                    t.error
                }
                is Exception -> {
                    logError(tag, "Exception", t)
                    DefaultMposError(t)
                }
                else -> {
                    logError(tag, "Throwable", t)
                    // A throwable that is not an Exception gets a generic internal-inconsistency
                    // error that keeps only its message.
                    DefaultMposError(ErrorType.INTERNAL_INCONSISTENCY, t.message)
                }
            }

            failure(error)
        }
    }
}
