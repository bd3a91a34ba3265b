package authlogging

import authtoken.TokenError

/**
 * Reports the results of access token refreshes.
 */
interface AuthObservabilityLogger {
    fun logTokenRefreshResult(isSuccess: Boolean, tokenError: TokenError?)
    fun logTokenRefreshResult(isSuccess: Boolean, errorDomain: Throwable?)
}
