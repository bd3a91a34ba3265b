/*
 * Sends login, access-token and exception telemetry for the identity library through the injected
 * ObservabilityProvider. Login step reporting funnels through logLoginMobileSteps, which builds a
 * fixed label set and logs it as the mobile_login_steps metric. It then logs those labels plus any
 * error fields as an event whose level depends on whether an error was given. logFailedAuth is a
 * preset call into that path; the other methods each send a single metric, event or exception
 * directly.
 */
package com.fenvevo.merchant.reader.identitylib.observability

import com.fenvevo.base.analytics.observability.observabilityStringValueOrEmpty
import com.fenvevo.base.common.util.LocaleUtils
import com.fenvevo.observabilitylib.ObservabilityProvider
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.LogParameterValue.BooleanLiteral
import com.fenvevo.observabilitylib.core.LogParameterValue.StringLiteral
import com.fenvevo.observabilitylib.tracking.event.LogEvent
import com.fenvevo.observabilitylib.tracking.event.LogLevel
import com.fenvevo.observabilitylib.tracking.exception.LogException
import com.fenvevo.observabilitylib.tracking.metric.LogMetric
import java.util.HashMap
import java.util.Locale
import java.util.Objects
import javax.inject.Inject

class IdentityObservabilityLoggerImpl @Inject constructor(
    private val observabilityProvider: ObservabilityProvider,
    private val localeUtils: LocaleUtils,
) : IdentityObservabilityLogger {

    override fun logLoginResult(isSuccessful: Boolean) {
        observabilityProvider.metricLogger.logMetricSupport(
            LogMetric(
                "mobile_login",
                mapOf("success" to BooleanLiteral(isSuccessful)),
            ),
        )
    }

    override fun logFailedAuth(errorDomain: Throwable?) {
        // The string form is computed but not used.
        Objects.toString(errorDomain)
        // Traced, this yields login_version="app_auth", failed_step="auth", auto_login=false,
        // success=false and a locale-derived country_code. The event is ERROR when errorDomain is
        // non-null and INFO otherwise.
        logLoginMobileSteps(
            step = "auth",
            isSuccess = false,
            isNewAuthLogin = true,
            isAutoLogin = false,
            error = errorDomain,
            country = null,
        )
    }

    override fun logAccessTokenCheck(isSuccessful: Boolean) {
        val parameters = HashMap<String, LogParameterValue>()
        parameters["success"] = BooleanLiteral(isSuccessful)
        // This exact text is the name of both the event and the metric, so changing it renames
        // both series.
        val name = "ACCESSTOKEN: Check is valid when coming to foreground"
        observabilityProvider.eventLogger.logEventSupport(LogEvent(name, parameters, LogLevel.INFO))
        observabilityProvider.metricLogger.logMetricSupport(LogMetric(name, parameters))
    }

    override fun logLoginMobileSteps(
        isAutoLogin: Boolean,
        step: String,
        country: String?,
        isSuccess: Boolean,
        isNewAuthLogin: Boolean,
        error: Throwable?,
    ) {
        // A null country first falls back to the current locale from localeUtils;
        // createMobileLoginStepMetricLabels falls back again to Locale.getDefault() if it still
        // receives null.
        val metricLabels = createMobileLoginStepMetricLabels(
            isAutoLogin = isAutoLogin,
            step = step,
            country = country ?: localeUtils.currentLocale().country,
            isSuccess = isSuccess,
            isNewAuthLogin = isNewAuthLogin,
        )
        val errorParameters = error?.let { createErrorParameters(it) }
        observabilityProvider.metricLogger.logMetricSupport(LogMetric("mobile_login_steps", metricLabels))
        // Error fields are added to the event only, so the metric keeps its six labels; the level
        // is INFO only when error is null.
        observabilityProvider.eventLogger.logEventSupport(
            LogEvent(
                "mobile_login_steps",
                metricLabels + (errorParameters ?: emptyMap()),
                LogLevel.INFO.takeIf { error == null } ?: LogLevel.ERROR,
            ),
        )
    }

    override fun logException(
        name: String,
        throwable: Throwable,
    ) {
        observabilityProvider.exceptionLogger.logExceptionSupport(LogException(name, throwable))
    }

    /**
     * failed_step is filled with the given step whether or not the step succeeded, and logger is
     * fixed to observabilitykit.
     */
    private fun createMobileLoginStepMetricLabels(
        isAutoLogin: Boolean,
        step: String,
        country: String?,
        isSuccess: Boolean,
        isNewAuthLogin: Boolean,
    ) = mapOf(
        "login_version" to StringLiteral(if (isNewAuthLogin) "app_auth" else "cube"),
        "failed_step" to StringLiteral(step),
        "auto_login" to BooleanLiteral(isAutoLogin),
        "country_code" to StringLiteral(country ?: Locale.getDefault().country),
        "success" to BooleanLiteral(isSuccess),
        "logger" to StringLiteral("observabilitykit"),
    )

    /**
     * Same two error fields as in AppAuthObservabilityLoggingContract, so events from both classes
     * carry matching error keys.
     */
    private fun createErrorParameters(error: Throwable) = mapOf(
        "error_domain" to error.javaClass.toString().observabilityStringValueOrEmpty(),
        "error_reason" to error.cause?.toString().observabilityStringValueOrEmpty(),
    )
}
