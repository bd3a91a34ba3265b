/*
 * Exception for a failed backend call, holding an optional underlying exception, which it reports
 * as cause, and an optional error type.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType

class BackendException(
    cause: Exception?,
    private val errorType: ErrorType?
) : Exception(cause) {

    private val exception: Exception? = cause

    fun getException(): Exception? = exception

    fun getErrorType(): ErrorType? = errorType

    override val cause: Throwable?
        get() = getException()
}
