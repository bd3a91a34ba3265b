package com.fenvevo.merchant.reader.identitylib.observability

/**
 * Traces an authentication: the flow, the authentication itself and its steps.
 */
interface LoginTracer {
    fun authenticationFlowStarted(isSignup: Boolean, isSSOEnabled: Boolean)
    fun authenticationFlowFinished(isSignup: Boolean, isSSOEnabled: Boolean, error: Throwable?, isAutoLogin: Boolean)
    fun authenticationStarted(type: AuthType)
    fun authenticationFinished(result: AuthResult)
    fun authenticationStepStarted(step: AuthStep)
    fun authenticationStepFinished(step: AuthStep, result: AuthResult)
}

/**
 * How the authentication was started.
 */
enum class AuthType {
    AUTO_LOGIN,
}

/**
 * A step of the authentication.
 */
enum class AuthStep {
    CUBE,
}

/**
 * Outcome of an authentication or of one of its steps.
 */
enum class AuthResult {
    SUCCESS,
    ERROR,
    CANCELLED,
}
