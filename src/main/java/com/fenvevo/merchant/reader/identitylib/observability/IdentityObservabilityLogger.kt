/*
 * The contract the login code calls to report outcomes. Where the reports go is up to the
 * implementation; StubIdentityObservabilityLogger drops all of them.
 */
package com.fenvevo.merchant.reader.identitylib.observability

/**
 * Reports the login flow's results and steps to observability.
 */
interface IdentityObservabilityLogger {
    fun logLoginResult(isSuccessful: Boolean)
    /**
     * The Throwable is nullable, so a failure can be reported without an exception.
     */
    fun logFailedAuth(errorDomain: Throwable?)
    fun logAccessTokenCheck(isSuccessful: Boolean)
    fun logLoginMobileSteps(
        isAutoLogin: Boolean,
        step: String,
        country: String?,
        isSuccess: Boolean,
        isNewAuthLogin: Boolean,
        error: Throwable?,
    )
    fun logException(name: String, throwable: Throwable)
}
