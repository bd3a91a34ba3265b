/*
 * Carries an error type, a message and an optional HTTP response from JWT authentication.
 */
package io.mpos.network.jwt

import io.mpos.errors.ErrorType
import okhttp3.Response

class JwtAuthenticationInterceptorException(val error: ErrorType, override val message: String, val response: Response?= null): Exception(message)
