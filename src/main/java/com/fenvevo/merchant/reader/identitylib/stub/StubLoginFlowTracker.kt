/*
 * Meets LoginFlowTracker with bodies that evaluate to Unit, so the login and signup code can call
 * every tracking hook without anything behind it. It keeps no state, so separate injected
 * instances behave the same.
 */
package com.fenvevo.merchant.reader.identitylib.stub

import com.fenvevo.merchant.reader.identitylib.observability.LoginFlowTracker
import javax.inject.Inject

/**
 * The SDK records nothing of the login and signup flows: every call returns at once.
 */
class StubLoginFlowTracker @Inject constructor() : LoginFlowTracker {
    override fun logLoginClicked() = Unit
    override fun logStartedFlow(isSignup: Boolean, isSSOEnabled: Boolean) = Unit
    override fun logCompleteProfilePresentation(isSignup: Boolean, isSSOEnabled: Boolean) = Unit
    override fun logMainScreenPresentation(isSignup: Boolean, isSSOEnabled: Boolean, isAutoLogin: Boolean) = Unit
    override fun logFlowResult(isSignup: Boolean, isSSOEnabled: Boolean, error: Throwable?, isAutoLogin: Boolean) = Unit
    override fun logButtonClicked(isSignup: Boolean, isSSOEnabled: Boolean) = Unit
    override fun logPresentedFlow(isSignup: Boolean, isSSOEnabled: Boolean) = Unit
    /**
     * The migration outcome, failedStep and errorReason are discarded, whether the migration
     * succeeded or not.
     */
    override fun logMigrationResult(isSucceeded: Boolean, failedStep: String?, errorReason: String?) = Unit
    override fun logMigrationMainScreenPresented() = Unit
    override fun logMigrationPreAuthPagePresented() = Unit
    override fun logMigrationStarted() = Unit
    override fun logRefactoredLogin(isSSOLoginActivity: Boolean) = Unit
    override fun logSignUpProcess(action: String) = Unit
    override fun logSSOLoginFlowCancel() = Unit
    /**
     * The error code and description are ignored; nothing reaches a log or the user.
     */
    override fun logSSOSignupFlowCancel(errorCode: Int, errorDescription: String?) = Unit
    override fun appAuthLoginFinished(isError: Boolean) = Unit
    /**
     * Start and finish calls need no pairing here, since neither keeps state.
     */
    override fun appAuthLoginStarted() = Unit
    override fun autoLoginStarted() = Unit
}
