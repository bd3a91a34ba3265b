/*
 * Records login, signup, SSO and migration (preauth_flow) telemetry and forwards flow start,
 * finish, cancel and step boundaries to the injected LoginTracer. Most methods build a fresh label
 * map with an action and often a view and auth_type. They send that map as an INFO event and as a
 * metric under one name, signup_flow or login_flow chosen from isSignup. Methods that use
 * loginTracer call it before logging, and the singleton scope means one LoginTracer instance
 * serves every injection site. logStartedFlow composes logButtonClicked and logPresentedFlow, and
 * logLoginClicked reuses logButtonClicked.
 */
package com.fenvevo.merchant.reader.identitylib.observability

import com.fenvevo.observabilitylib.ObservabilityProvider
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.LogParameterValue.BooleanLiteral
import com.fenvevo.observabilitylib.core.LogParameterValue.StringLiteral
import com.fenvevo.observabilitylib.tracking.event.LogEvent
import com.fenvevo.observabilitylib.tracking.event.LogLevel
import com.fenvevo.observabilitylib.tracking.metric.LogMetric
import java.util.HashMap
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class LoginFlowObservabilityTracker @Inject constructor(
    private val observabilityProvider: ObservabilityProvider,
    private val loginTracer: LoginTracer,
) : LoginFlowTracker {

    /**
     * Emits the plain login click: action login_clicked and auth_type in_app, under login_flow.
     */
    override fun logLoginClicked() {
        logButtonClicked(
            isSignup = false,
            isSSOEnabled = false,
        )
    }

    override fun logStartedFlow(isSignup: Boolean, isSSOEnabled: Boolean) {
        loginTracer.authenticationFlowStarted(isSignup, isSSOEnabled)

        // A click is logged here only for signup or SSO. With both false, as for a plain in-app
        // login, this step logs nothing, and logLoginClicked covers that combination.
        if (isSignup || isSSOEnabled) {
            logButtonClicked(
                isSignup = isSignup,
                isSSOEnabled = isSSOEnabled,
            )
        }
        logPresentedFlow(
            isSignup = isSignup,
            isSSOEnabled = isSSOEnabled,
        )
    }

    /**
     * Same shape as the main-screen event but with view complete_profile and no auto_login label;
     * for example, isSignup=false with isSSOEnabled=true yields login_flow with action present,
     * view complete_profile and auth_type sso.
     */
    override fun logCompleteProfilePresentation(isSignup: Boolean, isSSOEnabled: Boolean) {
        val labels = HashMap<String, LogParameterValue>()
        labels["action"] = StringLiteral("present")
        labels["view"] = StringLiteral("complete_profile")
        val authType = if (isSSOEnabled) "sso" else "in_app"
        labels["auth_type"] = StringLiteral(authType)

        val name = if (isSignup) {
            "signup_flow"
        } else {
            "login_flow"
        }
        observabilityProvider.eventLogger.logEventSupport(
            LogEvent(
                name,
                labels,
                LogLevel.INFO,
            ),
        )
        observabilityProvider.metricLogger.logMetricSupport(LogMetric(name, labels))
    }

    override fun logMainScreenPresentation(
        isSignup: Boolean,
        isSSOEnabled: Boolean,
        isAutoLogin: Boolean,
    ) {
        val labels = HashMap<String, LogParameterValue>()
        labels["action"] = StringLiteral("present")
        labels["view"] = StringLiteral("main")
        labels["auth_type"] = if (isSSOEnabled) {
            StringLiteral("sso")
        } else {
            StringLiteral("in_app")
        }
        // The else branch also adds auto_login, so only login_flow events carry it; signup events
        // omit it even when isAutoLogin is true.
        val name = if (isSignup) {
            "signup_flow"
        } else {
            labels["auto_login"] = BooleanLiteral(isAutoLogin)
            "login_flow"
        }

        observabilityProvider.eventLogger.logEventSupport(
            LogEvent(
                name,
                labels,
                LogLevel.INFO,
            ),
        )
        observabilityProvider.metricLogger.logMetricSupport(LogMetric(name, labels))
    }

    /**
     * loginTracer receives error and isAutoLogin, but the labels carry neither isAutoLogin nor a
     * view.
     */
    override fun logFlowResult(
        isSignup: Boolean,
        isSSOEnabled: Boolean,
        error: Throwable?,
        isAutoLogin: Boolean,
    ) {
        loginTracer.authenticationFlowFinished(isSignup, isSSOEnabled, error, isAutoLogin)

        val labels = HashMap<String, LogParameterValue>()
        val authType = if (isSSOEnabled) "sso" else "in_app"
        labels["action"] = StringLiteral("auth_finished")
        labels["auth_type"] = StringLiteral(authType)
        // The error label holds the message text, and a Throwable with a null message gives the
        // string "null"; the event level is INFO with or without an error.
        error?.let { labels["error"] = StringLiteral(it.message.toString()) }

        val name = if (isSignup) {
            "signup_flow"
        } else {
            "login_flow"
        }
        observabilityProvider.eventLogger.logEventSupport(
            LogEvent(
                name,
                labels,
                LogLevel.INFO,
            ),
        )
        observabilityProvider.metricLogger.logMetricSupport(LogMetric(name, labels))
    }

    /**
     * isSignup picks both the event name and the action, so true gives signup_flow with
     * signup_clicked; isSSOEnabled only sets auth_type.
     */
    override fun logButtonClicked(isSignup: Boolean, isSSOEnabled: Boolean) {
        val labels = HashMap<String, LogParameterValue>()

        val name = if (isSignup) "signup_flow" else "login_flow"
        val buttonAction = if (isSignup) "signup_clicked" else "login_clicked"
        val authType = if (isSSOEnabled) "sso" else "in_app"

        labels["action"] = StringLiteral(buttonAction)
        labels["auth_type"] = StringLiteral(authType)

        observabilityProvider.eventLogger.logEventSupport(
            LogEvent(
                name,
                labels,
                LogLevel.INFO,
            ),
        )
        observabilityProvider.metricLogger.logMetricSupport(LogMetric(name, labels))
    }

    override fun logPresentedFlow(isSignup: Boolean, isSSOEnabled: Boolean) {
        val name = if (isSignup) {
            "signup_flow"
        } else {
            "login_flow"
        }

        val labels = HashMap<String, LogParameterValue>()

        val authType = if (isSSOEnabled) "sso" else "in_app"
        // view mirrors the flow: signup under signup_flow and login under login_flow.
        val view = if (isSignup) "signup" else "login"

        labels["action"] = StringLiteral("present")
        labels["view"] = StringLiteral(view)
        labels["auth_type"] = StringLiteral(authType)

        observabilityProvider.eventLogger.logEventSupport(LogEvent(name, labels, LogLevel.INFO))
        observabilityProvider.metricLogger.logMetricSupport(LogMetric(name, labels))
    }

    override fun logMigrationResult(
        isSucceeded: Boolean,
        failedStep: String?,
        errorReason: String?,
    ) {
        val name = "preauth_flow"

        val labels = HashMap<String, LogParameterValue>()

        // failed_step and error_reason are added only on failure, with nulls sent as empty
        // strings; for example, (false, "x", null) gives success=false, failed_step="x" and
        // error_reason="".
        if (isSucceeded) {
            labels["success"] = BooleanLiteral(true)
        } else {
            labels["success"] = BooleanLiteral(false)
            labels["failed_step"] = StringLiteral(failedStep ?: "")
            labels["error_reason"] = StringLiteral(errorReason ?: "")
        }

        // action and view are set for both outcomes, so a result carries the same two labels as
        // logMigrationMainScreenPresented plus success.
        labels["action"] = StringLiteral("present")
        labels["view"] = StringLiteral("main")

        observabilityProvider.eventLogger.logEventSupport(LogEvent(name, labels, LogLevel.INFO))
        observabilityProvider.metricLogger.logMetricSupport(LogMetric(name, labels))
    }

    override fun logMigrationMainScreenPresented() {
        val name = "preauth_flow"

        val labels = HashMap<String, LogParameterValue>()

        labels["action"] = StringLiteral("present")
        labels["view"] = StringLiteral("main")

        observabilityProvider.eventLogger.logEventSupport(LogEvent(name, labels, LogLevel.INFO))
        observabilityProvider.metricLogger.logMetricSupport(LogMetric(name, labels))
    }

    override fun logMigrationPreAuthPagePresented() {
        val name = "preauth_flow"

        val labels = HashMap<String, LogParameterValue>()

        labels["action"] = StringLiteral("present")
        labels["view"] = StringLiteral("preauth")

        observabilityProvider.eventLogger.logEventSupport(LogEvent(name, labels, LogLevel.INFO))
        observabilityProvider.metricLogger.logMetricSupport(LogMetric(name, labels))
    }

    /**
     * The start event carries only the action label, with no view.
     */
    override fun logMigrationStarted() {
        val name = "preauth_flow"

        val labels = HashMap<String, LogParameterValue>()

        labels["action"] = StringLiteral("start")

        observabilityProvider.eventLogger.logEventSupport(LogEvent(name, labels, LogLevel.INFO))
        observabilityProvider.metricLogger.logMetricSupport(LogMetric(name, labels))
    }

    override fun logRefactoredLogin(isSSOLoginActivity: Boolean) {
        val labels = HashMap<String, LogParameterValue>()

        val name = "login_refactor"
        // The label key differs from the parameter name: isSSOLoginActivity is reported as
        // is_refactored_login.
        labels["is_refactored_login"] = BooleanLiteral(isSSOLoginActivity)

        observabilityProvider.eventLogger.logEventSupport(LogEvent(name, labels, LogLevel.INFO))
        observabilityProvider.metricLogger.logMetricSupport(LogMetric(name, labels))
    }

    /**
     * action is passed through unchanged; auth_type is fixed to sso.
     */
    override fun logSignUpProcess(action: String) {
        val labels = HashMap<String, LogParameterValue>()

        val name = "signup_flow"
        labels["action"] = StringLiteral(action)
        labels["auth_type"] = StringLiteral("sso")

        observabilityProvider.eventLogger.logEventSupport(LogEvent(name, labels, LogLevel.INFO))
        observabilityProvider.metricLogger.logMetricSupport(LogMetric(name, labels))
    }

    override fun logSSOLoginFlowCancel() {
        // The tracer gets CANCELLED before the event is sent; no view or auth_type label is set.
        loginTracer.authenticationFinished(AuthResult.CANCELLED)

        val labels = HashMap<String, LogParameterValue>()

        val name = "login_flow"
        labels["action"] = StringLiteral("auth_canceled")

        observabilityProvider.eventLogger.logEventSupport(LogEvent(name, labels, LogLevel.INFO))
        observabilityProvider.metricLogger.logMetricSupport(LogMetric(name, labels))
    }

    override fun logSSOSignupFlowCancel(errorCode: Int, errorDescription: String?) {
        loginTracer.authenticationFinished(AuthResult.CANCELLED)

        val labels = HashMap<String, LogParameterValue>()

        val name = "signup_flow"
        labels["action"] = StringLiteral("auth_canceled")
        // errorCode is sent as its decimal string, and a null description as an empty string.
        labels["error_code"] = StringLiteral(errorCode.toString())
        labels["error_description"] = StringLiteral(errorDescription ?: "")

        observabilityProvider.eventLogger.logEventSupport(LogEvent(name, labels, LogLevel.INFO))
        observabilityProvider.metricLogger.logMetricSupport(LogMetric(name, labels))
    }

    /**
     * Ends the CUBE tracer step with ERROR or SUCCESS chosen from isError; no event or metric is
     * sent.
     */
    override fun appAuthLoginFinished(isError: Boolean) {
        loginTracer.authenticationStepFinished(
            AuthStep.CUBE,
            if (isError) AuthResult.ERROR else AuthResult.SUCCESS,
        )
    }

    override fun appAuthLoginStarted() {
        // Opens the AuthStep.CUBE step that appAuthLoginFinished closes.
        loginTracer.authenticationStepStarted(AuthStep.CUBE)
    }

    override fun autoLoginStarted() {
        // Only notifies the tracer with AuthType.AUTO_LOGIN; nothing is logged.
        loginTracer.authenticationStarted(AuthType.AUTO_LOGIN)
    }
}
