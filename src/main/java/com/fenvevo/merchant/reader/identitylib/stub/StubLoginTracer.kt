/*
 * Meets LoginTracer with bodies that evaluate to Unit, so the authentication code can call every
 * tracing hook; nothing is timed or linked between calls.
 */
package com.fenvevo.merchant.reader.identitylib.stub

import com.fenvevo.merchant.reader.identitylib.observability.AuthResult
import com.fenvevo.merchant.reader.identitylib.observability.AuthStep
import com.fenvevo.merchant.reader.identitylib.observability.AuthType
import com.fenvevo.merchant.reader.identitylib.observability.LoginTracer
import javax.inject.Inject

/**
 * The SDK traces no authentication: every call returns at once.
 */
class StubLoginTracer @Inject constructor() : LoginTracer {
    override fun authenticationFlowStarted(isSignup: Boolean, isSSOEnabled: Boolean) = Unit
    override fun authenticationFlowFinished(isSignup: Boolean, isSSOEnabled: Boolean, error: Throwable?, isAutoLogin: Boolean) = Unit
    /**
     * Started and finished calls need not match up, since nothing is kept between them.
     */
    override fun authenticationStarted(type: AuthType) = Unit
    override fun authenticationFinished(result: AuthResult) = Unit
    override fun authenticationStepStarted(step: AuthStep) = Unit
    /**
     * Step results are dropped whatever they are, ERROR and CANCELLED as much as SUCCESS.
     */
    override fun authenticationStepFinished(step: AuthStep, result: AuthResult) = Unit
}
