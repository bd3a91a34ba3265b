/*
 * Turns an SDK error type into a transaction status detail code and sorts error types into
 * recoverable or timeout/unavailable cases. The two MposError overloads only read errorType and
 * delegate to the type checks, so a null error or a null type gives false. Every member is
 * JvmStatic, so Java callers can call them directly on the class.
 */
package io.mpos.core.common.obfuscated

import io.mpos.errors.ErrorType
import io.mpos.errors.MposError
import io.mpos.transactions.TransactionStatusDetailsCodes

object ErrorStatusMapper {

    @JvmStatic
    fun mapErrorToStatusCode(
        type: ErrorType?,
        defaultStatusCode: TransactionStatusDetailsCodes
    ): TransactionStatusDetailsCodes {
        // Starts from the caller's default, so any type not listed below, including null, returns
        // defaultStatusCode unchanged; e.g. TRANSACTION_SESSION_EXPIRED with default X returns X.
        var statusCode = defaultStatusCode

        when (type) {
            ErrorType.SERVER_TIMEOUT -> statusCode = TransactionStatusDetailsCodes.ERROR_SERVER_TIMEOUT
            ErrorType.SERVER_UNAVAILABLE -> statusCode = TransactionStatusDetailsCodes.ERROR_SERVER_UNAVAILABLE
            ErrorType.SERVER_INVALID_RESPONSE -> statusCode = TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_RESPONSE
            // SERVER_ERROR maps to the same code as SERVER_INVALID_RESPONSE, so the status code
            // alone cannot tell the two apart.
            ErrorType.SERVER_ERROR -> statusCode = TransactionStatusDetailsCodes.ERROR_SERVER_INVALID_RESPONSE
            ErrorType.SERVER_AUTHENTICATION_FAILED -> statusCode = TransactionStatusDetailsCodes.ERROR_SERVER_AUTHENTICATION_FAILED
            ErrorType.SERVER_PINNING_WITH_REMOTE_FAILED -> statusCode = TransactionStatusDetailsCodes.ERROR_SERVER_PINNING_FAILED
            // A malformed offline batch is reported as pending manual review, not as a server
            // error code.
            ErrorType.SERVER_OFFLINE_BATCH_MALFORMED -> statusCode = TransactionStatusDetailsCodes.ERROR_TRANSACTION_PENDING_MANUAL_REVIEW

            ErrorType.INTERNAL_INCONSISTENCY -> statusCode = TransactionStatusDetailsCodes.ERROR_SDK_INTERNAL_ERROR

            else -> {}
        }
        return statusCode

    }

    @JvmStatic
    fun isRecoverableErrorType(type: ErrorType?): Boolean {
        // True for the four server transport types plus session-expired and inconclusive-void.
        // Authentication and pinning failures, null and every other type give false.
        when (type) {
            ErrorType.SERVER_TIMEOUT,
            ErrorType.SERVER_UNAVAILABLE,
            ErrorType.SERVER_INVALID_RESPONSE,
            ErrorType.SERVER_ERROR,
            ErrorType.TRANSACTION_SESSION_EXPIRED,
            ErrorType.TRANSACTION_VOID_INCONCLUSIVE -> return true

            else -> return false
        }
    }

    @JvmStatic
    fun isTimeoutOrUnavailableType(type: ErrorType?): Boolean {
        when (type) {
            // These two types are a subset of the recoverable set, so any type that is true here
            // is also true for isRecoverableErrorType.
            ErrorType.SERVER_TIMEOUT, ErrorType.SERVER_UNAVAILABLE -> return true

            else -> return false
        }
    }

    @JvmStatic
    fun isRecoverableError(e: MposError?): Boolean {
        return isRecoverableErrorType(e?.errorType)
    }

    @JvmStatic
    fun isTimeoutOrUnavailableError(e: MposError?): Boolean {
        return isTimeoutOrUnavailableType(e?.errorType)
    }

}
