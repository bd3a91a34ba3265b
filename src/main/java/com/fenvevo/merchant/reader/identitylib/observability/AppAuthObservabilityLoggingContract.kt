/*
 * Reports token-refresh outcomes and unexpected errors to the injected observability provider, as
 * the AuthObservabilityLogger implementation. Both refresh overloads build one label map with
 * success and error_type and send it as a metric. They then send that map again as an event with
 * extra error fields, at INFO when no error is passed and ERROR otherwise. Metric and event share
 * the name mobile_identity_token_refresh, so both overloads feed the same series.
 */
package com.fenvevo.merchant.reader.identitylib.observability

import authlogging.AuthObservabilityLogger
import authtoken.TokenError
import com.fenvevo.base.analytics.observability.observabilityStringValueOrEmpty
import com.fenvevo.observabilitylib.ObservabilityProvider
import com.fenvevo.observabilitylib.core.LogParameterValue
import com.fenvevo.observabilitylib.core.LogParameterValue.BooleanLiteral
import com.fenvevo.observabilitylib.core.LogParameterValue.Empty
import com.fenvevo.observabilitylib.core.LogParameterValue.StringLiteral
import com.fenvevo.observabilitylib.tracking.event.LogEvent
import com.fenvevo.observabilitylib.tracking.event.LogLevel.ERROR
import com.fenvevo.observabilitylib.tracking.event.LogLevel.INFO
import com.fenvevo.observabilitylib.tracking.exception.LogException
import com.fenvevo.observabilitylib.tracking.metric.LogMetric
import javax.inject.Inject

class AppAuthObservabilityLoggingContract @Inject constructor(
    private val observabilityProvider: ObservabilityProvider,
) : AuthObservabilityLogger {

    override fun logTokenRefreshResult(
        isSuccess: Boolean,
        tokenError: TokenError?,
    ) {
        // The when is used as an expression, so it must cover null and every TokenError case;
        // adding a case to TokenError means adding a branch here.
        val errorType: String = when (tokenError) {
            null -> "n/a"
            TokenError.Network -> "network"
            TokenError.InvalidToken -> "invalid_token"
            TokenError.Other -> "other"
        }
        // error_type is Empty on success even if tokenError is set; for example, isSuccess=false
        // with TokenError.Network gives success=false and error_type="network".
        val metricLabels: Map<String, LogParameterValue> =
            mapOf(
                "success" to BooleanLiteral(isSuccess),
                "error_type" to if (isSuccess) Empty else StringLiteral(errorType),
            )
        observabilityProvider.metricLogger.logMetricSupport(
            LogMetric(
                "mobile_identity_token_refresh",
                metricLabels,
            ),
        )
        // The reason label is added only to the event map through +, so the metric keeps its two
        // labels; the level follows tokenError, not isSuccess.
        observabilityProvider.eventLogger.logEventSupport(
            LogEvent(
                "mobile_identity_token_refresh",
                metricLabels + mapOf("reason" to tokenError?.message.observabilityStringValueOrEmpty()),
                if (tokenError == null) INFO else ERROR,
            ),
        )
    }

    override fun logTokenRefreshResult(
        isSuccess: Boolean,
        errorDomain: Throwable?,
    ) {
        // In this overload a failure is always labeled invalid_token, whatever kind of Throwable
        // is passed.
        val metricLabels = mapOf(
            "success" to BooleanLiteral(isSuccess),
            "error_type" to if (isSuccess) Empty else StringLiteral("invalid_token"),
        )
        // Stays null when errorDomain is null, and the event then gets only the two metric labels.
        val errorParameters = errorDomain?.let { createErrorParameters(error = it) }
        observabilityProvider.metricLogger.logMetricSupport(
            LogMetric(
                "mobile_identity_token_refresh",
                metricLabels,
            ),
        )
        observabilityProvider.eventLogger.logEventSupport(
            LogEvent(
                "mobile_identity_token_refresh",
                metricLabels + (errorParameters ?: emptyMap()),
                if (errorDomain == null) INFO else ERROR,
            ),
        )
    }

    @Suppress("UNUSED")
    fun logUnexpectedError(
        name: String,
        throwable: Throwable,
    ) {
        observabilityProvider.exceptionLogger.logExceptionSupport(
            LogException(
                name,
                throwable,
            ),
        )
    }

    /**
     * error_domain holds the Throwable's class string and error_reason holds its cause's string.
     * Both go through observabilityStringValueOrEmpty, including when there is no cause.
     */
    private fun createErrorParameters(error: Throwable) = mapOf(
        "error_domain" to error.javaClass.toString().observabilityStringValueOrEmpty(),
        "error_reason" to error.cause?.toString().observabilityStringValueOrEmpty(),
    )
}
