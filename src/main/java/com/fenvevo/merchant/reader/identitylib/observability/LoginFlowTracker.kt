/*
 * Event sink for the login, signup, SSO and migration flows. Most calls carry isSignup and
 * isSSOEnabled, so each event can be told apart by the kind of flow. No method returns a value, so
 * callers cannot depend on what the tracker does, and StubLoginFlowTracker meets every call by
 * doing nothing.
 */
package com.fenvevo.merchant.reader.identitylib.observability

/**
 * Records what happens in the login and signup flows: screens shown, buttons clicked, results.
 */
interface LoginFlowTracker {
    fun logLoginClicked()
    fun logStartedFlow(isSignup: Boolean, isSSOEnabled: Boolean)
    fun logCompleteProfilePresentation(isSignup: Boolean, isSSOEnabled: Boolean)
    fun logMainScreenPresentation(isSignup: Boolean, isSSOEnabled: Boolean, isAutoLogin: Boolean)
    fun logFlowResult(isSignup: Boolean, isSSOEnabled: Boolean, error: Throwable?, isAutoLogin: Boolean)
    fun logButtonClicked(isSignup: Boolean, isSSOEnabled: Boolean)
    fun logPresentedFlow(isSignup: Boolean, isSSOEnabled: Boolean)
    fun logMigrationResult(isSucceeded: Boolean, failedStep: String?, errorReason: String?)
    /**
     * The migration calls take no arguments, so each one records only that the flow reached that
     * point.
     */
    fun logMigrationMainScreenPresented()
    fun logMigrationPreAuthPagePresented()
    fun logMigrationStarted()
    fun logRefactoredLogin(isSSOLoginActivity: Boolean)
    fun logSignUpProcess(action: String)
    fun logSSOLoginFlowCancel()
    fun logSSOSignupFlowCancel(errorCode: Int, errorDescription: String?)
    fun appAuthLoginFinished(isError: Boolean)
    fun appAuthLoginStarted()
    fun autoLoginStarted()
}
