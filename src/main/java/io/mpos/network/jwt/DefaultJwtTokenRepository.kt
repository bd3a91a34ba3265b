/*
 * Logs a merchant in at "$baseUrl/login" with its id and secret, parses the returned JWT and
 * caches it per merchant in a concurrent map that every caller of this singleton shares.
 * createJwtToken always performs a fresh login and overwrites the cached entry. obtainJwtToken
 * returns the cached token while it stays valid long enough, otherwise it falls back to
 * createJwtToken. The HTTP call itself is supplied by the caller as executeRequest, so requests
 * can go through whatever chain the caller holds.
 */
package io.mpos.network.jwt

import io.mpos.core.common.obfuscated.toProviderMode
import io.mpos.errors.ErrorType
import io.mpos.network.UserAgent
import io.mpos.platform.DeviceInformation
import io.mpos.provider.ProviderMode
import java.util.concurrent.ConcurrentHashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.Response
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody

@Singleton
class DefaultJwtTokenRepository @Inject constructor(private val deviceInformation: DeviceInformation): JwtTokenRepository {
    /**
     * Defines maximum amount of retries if login request failed with one of defined response codes.
     */
    private val MAX_LOGIN_RETRY_ATTEMPTS = 3

    /**
     * Response codes that trigger another login attempt: 404 exactly, or any 5xx.
     */
    private val retryCodes : Set<IntRange> = setOf(404..404, 500..599)

    private val TAG = JwtAuthenticationInterceptor::class.java.simpleName
    private val store: MutableMap<String, JwtToken> = ConcurrentHashMap()
    private fun addToken(merchantId: String, token: JwtToken) = store.set(merchantId, token)
    private val mapper = Json

    /**
     * Falls back to UNKNOWN when the URL cannot be parsed or toProviderMode throws
     * IllegalStateException; the result only feeds the User-Agent header.
     */
    private fun extractProviderMode(baseUrl: String): ProviderMode {
        return try {
            (baseUrl.toHttpUrlOrNull()?.toProviderMode() ?: ProviderMode.UNKNOWN)
        } catch (e: IllegalStateException) {
            ProviderMode.UNKNOWN
        }
    }

    override fun createJwtToken(merchantId: String, secret: String, baseUrl: String, executeRequest: (Request)->Response): JwtToken {
        val credentialsPayload = mapOf("id" to merchantId, "secret" to secret)
        val providerMode = extractProviderMode(baseUrl)
        var retryCount = 0
        val request = Request.Builder()
            .addHeader("Content-Type", "application/json")
            .addHeader("Accept", "application/json")
            .addHeader("User-Agent", UserAgent.createUserAgentString(
                    deviceInformation.sdkInformation.version,
                    deviceInformation.deviceIdentifier,
                providerMode.name,
                deviceInformation.operatingSystem.name,
                deviceInformation.version))
            .post(mapper.encodeToString(credentialsPayload).toRequestBody("application/json".toMediaType()))
            .url("$baseUrl/login")
            .build()
        // Synchronous call, repeated while the response code falls into one of the retry ranges.
        lateinit var response: Response
        // Up to three attempts in total; for example 503, 503, 503 stops after the third call and
        // then throws because that response is unsuccessful.
        do {
            // The earlier response is closed before it is replaced, so at most one response stays
            // open.
            if (retryCount > 0) response.close()
            retryCount++
            response = executeRequest(request)
        } while ((retryCount < MAX_LOGIN_RETRY_ATTEMPTS) && retryCodes.any { response.code in it })
        // The thrown exception carries the failed response, and
        // JwtAuthenticationInterceptor.intercept returns that response to its caller.
        if (!response.isSuccessful) {
            throw JwtAuthenticationInterceptorException(
                ErrorType.SERVER_INVALID_RESPONSE,
                "response from $baseUrl/login was unsuccessful. Response code is ${response.code}",
                response
            )
        }
        // The body is decoded as JwtTokenResponse and its token field is passed to parseToken; the
        // result replaces any token already cached for merchantId.
        val jwtToken = with(response.body?.string() ?: "") {
            val jwtTokenResponse: JwtTokenResponse = mapper.decodeFromString(this)
            parseToken(jwtTokenResponse.token)
        }.also { addToken(merchantId, it) }
        return jwtToken
    }

    override fun getToken(merchantId: String): JwtToken? = store.get(merchantId)

    override fun hasToken(merchantId: String): Boolean {
        return store.containsKey(merchantId)
    }

    override fun obtainJwtToken(
        merchantId: String,
        secret: String,
        baseUrl: String,
        minimumExpirationTimeInSeconds: Int,
        executeRequest: (Request)->Response
    ): JwtToken {
        // If two threads both miss here, each performs its own login and the later write to the
        // map wins.
        val token = store.get(merchantId)
        return if (token != null && token.isValidMoreThan(minimumExpirationTimeInSeconds)) token
        else createJwtToken(merchantId, secret, baseUrl, executeRequest)
    }
}
