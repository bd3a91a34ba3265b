/*
 * Meets IdentityObservabilityLogger through an @Inject constructor. Each override is an expression
 * body that evaluates to Unit, so no argument is read or kept.
 */
package com.fenvevo.merchant.reader.identitylib.stub

import com.fenvevo.merchant.reader.identitylib.observability.IdentityObservabilityLogger
import javax.inject.Inject

/**
 * The SDK reports nothing of the login flow to observability: every call returns at once.
 */
class StubIdentityObservabilityLogger @Inject constructor() : IdentityObservabilityLogger {
    override fun logLoginResult(isSuccessful: Boolean) = Unit
    override fun logFailedAuth(errorDomain: Throwable?) = Unit
    override fun logAccessTokenCheck(isSuccessful: Boolean) = Unit
    /**
     * All six step details, including the error, are ignored.
     */
    override fun logLoginMobileSteps(
        isAutoLogin: Boolean,
        step: String,
        country: String?,
        isSuccess: Boolean,
        isNewAuthLogin: Boolean,
        error: Throwable?,
    ) = Unit
    /**
     * The throwable is dropped too, so an exception passed here is neither logged nor rethrown.
     */
    override fun logException(name: String, throwable: Throwable) = Unit
}
