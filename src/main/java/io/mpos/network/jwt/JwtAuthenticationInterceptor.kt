/*
 * Intercepts requests whose Authorization header has the merchantIdentifier/merchantSecretKey form
 * and may swap that header for a JWT bearer header. Credentials shaped like "x@y:z" always use
 * JWT, and the URL is rewritten to the token subject. Other merchants use JWT when the feature
 * toggle is ON or UNKNOWN, and keep the original header when it is OFF. On every path a 401 leads
 * to a fresh login and one retry with the new token. Login calls go through the same chain via
 * chain.proceed. JwtAuthenticationInterceptorException is turned into a returned response rather
 * than rethrown.
 */
package io.mpos.network.jwt

import io.mpos.core.common.obfuscated.toBaseUrl
import io.mpos.core.common.obfuscated.toProviderMode
import io.mpos.errors.ErrorType
import io.mpos.featuretoggles.FeatureToggleManagerProvider
import io.mpos.featuretoggles.SdkFeatureToggle
import io.mpos.provider.ProviderMode
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.runBlocking
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

/**
 * Class is used to replace BasicAuth credentials in request headers with a JWT bearer token.
 */
@Singleton
class JwtAuthenticationInterceptor(
   private val jwtTokenRepository: JwtTokenRepository,
    private val ftmProvider: FeatureToggleManagerProvider,
    private val providerModeResolver: (HttpUrl) -> ProviderMode,
    private val baseUrlWithPortResolver: (HttpUrl) -> String,
): Interceptor {
    /**
     * Injection constructor that plugs in the HttpUrl extension resolvers; the primary constructor
     * accepts any other resolver functions.
     */
    @Inject
    constructor(jwtTokenRepository: JwtTokenRepository, ftmProvider: FeatureToggleManagerProvider) : this(
        jwtTokenRepository,
        ftmProvider,
        HttpUrl::toProviderMode,
        HttpUrl::toBaseUrl
    )

    private val TAG = JwtAuthenticationInterceptor::class.java.simpleName

    private enum class JwtTokenState { ON, OFF, UNKNOWN }

    companion object {
        /**
         * Non-greedy, so the captured id ends at the first ",merchantSecretKey="; it is only used
         * with contains, which matches anywhere in the header.
         */
        private val PAYWORKS_BASIC_AUTHORIZATION_HEADER_VALUE_REGEX = Regex("merchantIdentifier=(.*?),merchantSecretKey=")
        /**
         * Each of the three parts needs at least one character and the match is greedy, so
         * "a@b:c:d" also matches.
         */
        private val READER_MERCHANT_CREDENTIAL_REGEX = Regex("(.+)@(.+):(.+)")
        private const val AUTHORIZATION_HEADER = "Authorization"
    }

    /**
     * Only called after containsBasicAuthHeader has matched, so the header is present here.
     */
    private fun authorizationHeaderValue(headers: Headers) = headers[AUTHORIZATION_HEADER].toString()

    private fun containsBasicAuthHeader(request: Request): Boolean = request.headers[AUTHORIZATION_HEADER].orEmpty().contains(PAYWORKS_BASIC_AUTHORIZATION_HEADER_VALUE_REGEX)

    /**
     * Only on a 401 does this close the response, force a new login that skips the cache, and
     * retry the given request once. Whatever the retry returns, including another 401, is passed
     * back unchanged.
     */
    private fun proceedWithFallbackToJwtWhen401(incomingResponse: Response, chain: Interceptor.Chain, merchantId: String, secret: String, baseUrl: String, originalRequest: Request): Response {
        val response = incomingResponse

        return if (response.code == 401) {
            response.close()
            val jwtToken = jwtTokenRepository.createJwtToken(merchantId, secret, baseUrl) {
                chain.proceed(it)
            }
            val modifiedNewRequest = replaceAuthorizationWithJwtTokenHeader(originalRequest, jwtToken, null)
            chain.proceed(modifiedNewRequest)
        } else response
    }

    private fun isReaderMerchantCredential(input: String): Boolean {
        return READER_MERCHANT_CREDENTIAL_REGEX.containsMatchIn(input)
    }

    private fun proceedWithReaderMerchantCredential(merchantId: String, secret: String, originalRequest: Request, chain: Interceptor.Chain, baseUrlAndPort: String): Response {
        // Reader credentials skip the feature toggle check and always use a JWT.
        val jwtTokenReader: JwtToken = jwtTokenRepository.obtainJwtToken(merchantId, secret, baseUrlAndPort) {
            chain.proceed(it)
        }
        // Replace original merchant credential with the one returned in merchant claim.
        val newUrl = originalRequest.url.toString().replace(merchantId, jwtTokenReader.subject)
        // The rewritten request is also the one retried after a 401, so the retry keeps the
        // subject URL.
        val modifiedNewRequest = replaceAuthorizationWithJwtTokenHeader(originalRequest, jwtTokenReader, newUrl)
        return proceedWithFallbackToJwtWhen401(
            chain.proceed(modifiedNewRequest),
                chain,
                merchantId,
                secret,
                baseUrlAndPort,
                modifiedNewRequest
        )
    }
    /**
     * runBlocking holds the calling OkHttp thread until the toggle manager is provided. An empty
     * feature set gives UNKNOWN, which intercept treats like ON.
     */
    private fun getJwtToggleState(provider: FeatureToggleManagerProvider, merchantId: String, providerMode: ProviderMode) = runBlocking {
        provider.provide(merchantId = merchantId, providerMode = providerMode).let { cachedManager ->
            when {
                cachedManager.features().isEmpty() -> JwtTokenState.UNKNOWN
                cachedManager.isFeatureEnabled(SdkFeatureToggle.MOBILE_SDK_JWT_AUTHENTICATION_TOGGLE)-> { JwtTokenState.ON}
                else -> JwtTokenState.OFF
            }
        }
    }

    /**
     * Extracts merchant identifier and secret from the Authorization header.
     */
    @Throws(JwtAuthenticationInterceptorException::class)
    private fun getMerchantIdAndSecret(request: Request): Pair<String, String> {
        if (containsBasicAuthHeader(request)) {
            val authorizationHeaderString = authorizationHeaderValue(request.headers)
            // For "merchantIdentifier=M1,merchantSecretKey=S1" this yields ("M1", "S1"): the id
            // stops at the first comma, and the secret is everything after its key.
            return Pair(authorizationHeaderString.substringAfter("merchantIdentifier=").substringBefore(","), authorizationHeaderString.substringAfter("merchantSecretKey="))
        } else throw JwtAuthenticationInterceptorException(ErrorType.SERVER_AUTHENTICATION_FAILED, "AUTHORIZATION header value doesn't match the expected format 'merchantIdentifier=[merchantIdentifierValue],merchantSecretKey=[merchantSecretValue]", null)
    }

    /**
     * Creates new request object with new 'Authorization' header containing JWT token,  other headers retains unchanged.
     */
    private fun replaceAuthorizationWithJwtTokenHeader(req : Request, jwtToken: JwtToken, newUrl: String?): Request {
        // Method, body and the other headers are copied. Every Authorization header is removed
        // before exactly one Bearer header is added, and a null newUrl keeps the original URL.
        return Request.Builder()
            .url(newUrl ?: req.url.toString())
            .method(req.method, req.body)
            .headers(req.headers)
            .removeHeader(AUTHORIZATION_HEADER)
            .addHeader(AUTHORIZATION_HEADER, "Bearer ${jwtToken.token}")
            .build()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        // Requests without the expected credential header pass through untouched.
        if (!containsBasicAuthHeader(request)) {
            return chain.proceed(request)
        }
        return try {
            val (merchantId, secret) = getMerchantIdAndSecret(request)
            // Select provider mode using request url.
            val providerMode = providerModeResolver(request.url)
            val baseUrlAndPort = baseUrlWithPortResolver(request.url)
            if (isReaderMerchantCredential(merchantId)) {
                 proceedWithReaderMerchantCredential(merchantId, secret, request, chain, baseUrlAndPort)
            } else {
                val token = getJwtToggleState(ftmProvider, merchantId, providerMode)
                when (token) {
                    // The cached token is reused when it is still valid; the first proceed uses
                    // the bearer header, and a 401 retries the original request with a newly
                    // created token.
                    JwtTokenState.ON, JwtTokenState.UNKNOWN -> {
                        val jwtToken : JwtToken = jwtTokenRepository.obtainJwtToken(merchantId, secret, baseUrlAndPort) {
                            chain.proceed(it)
                        }
                        proceedWithFallbackToJwtWhen401(
                            chain.proceed(replaceAuthorizationWithJwtTokenHeader(request, jwtToken, null)),
                            chain,
                            merchantId,
                            secret,
                            baseUrlAndPort,
                            request
                        )
                    }
                    JwtTokenState.OFF -> {
                        // The first attempt keeps the original credential header, and JWT is only
                        // used if the server answers 401.
                        proceedWithFallbackToJwtWhen401(chain.proceed(request), chain, merchantId, secret, baseUrlAndPort, request)
                    }
                }
            }
        } catch (e: JwtAuthenticationInterceptorException) {
            // A failed login returns the server's own response; otherwise a synthetic 400 is built
            // whose body is the error name and whose message is the error name followed by the
            // text.
            e.response ?: Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(400).body(e.error.name.toResponseBody(null)).message("${e.error.name} ${e.message}").build()
        }
    }
}
