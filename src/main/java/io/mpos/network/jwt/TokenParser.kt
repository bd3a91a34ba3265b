/*
 * Validates a JWT's dot-separated shape, Base64URL-decodes the payload segment, reads its claims
 * and returns a JwtToken holding the original string, subject and lifetime.
 */
package io.mpos.network.jwt

import android.util.Base64
import io.mpos.errors.ErrorType
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import java.nio.charset.Charset

internal fun parseToken(tokenInBase64: String): JwtToken {
    val jwtToken: JwtToken

    // The string needs at least two dots; segments may be empty, and any extra dots fall into the
    // last segment.
    if (!jwtTokenRegex.containsMatchIn(tokenInBase64)) {
        throw JwtAuthenticationInterceptorException(ErrorType.SERVER_INVALID_RESPONSE,  "Invalid JWT token string => $tokenInBase64")
    }

    val base64Payload = tokenInBase64.split(".")[1]
    // The payload uses the URL-safe Base64 alphabet
    val payloadAsStringInJson = Base64.decode(base64Payload, Base64.URL_SAFE)
    val payload = String(payloadAsStringInJson, Charset.defaultCharset())

    val tokenPayload = mapper.decodeFromString<JwtTokenPayload>(payload)

    jwtToken = JwtToken(
        token = tokenInBase64, subject = tokenPayload.sub,
        validForInSeconds = tokenPayload.exp?.let { it - tokenPayload.iat } ?: 0
    )


    return jwtToken;
}

private val jwtTokenRegex = "^(?>(.*?)\\.)(?>(.*?)\\.)(.*?)$".toRegex()
private val mapper = Json { ignoreUnknownKeys = true }
