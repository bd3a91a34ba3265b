/*
 * Sends the SDK's transaction, metrics and feature-toggle requests to the backend through
 * HttpServiceWrapper. Every call builds common and authorization headers, refuses MOCK mode
 * through rejectMock, formats a path template into a full URL with buildUrl, and then sends the
 * request with a listener. The suspend calls wrap that listener in suspendCoroutine and resume
 * with the parsed response or throw a BackendException built from the MposError, while
 * syncFeatureToggles stays callback-based. No state is kept between calls, and a service wrapper
 * is taken from the provider on each call.
 */
package io.mpos.core.common.obfuscated

import io.mpos.backend.api.ExecuteTransactionRequest
import io.mpos.backend.api.ExecuteTransactionResponseWrapper
import io.mpos.backend.api.FinalizeTransactionRequest
import io.mpos.backend.api.MerchantCredentials
import io.mpos.backend.api.ReaderInfo
import io.mpos.backend.api.RegisterTransactionRequest
import io.mpos.backend.api.RegisterTransactionResponseWrapper
import io.mpos.backend.api.SdkBackendApi
import io.mpos.backend.api.SdkStartupResponseWrapper
import io.mpos.backend.api.VoidTransactionRequest
import io.mpos.backend.api.VoidTransactionResponseWrapper
import io.mpos.errors.MposError
import io.mpos.logger.logError
import io.mpos.platform.DeviceInformation
import io.mpos.provider.ProviderMode
import io.mpos.shared.processors.payworks.services.response.dto.BackendMetricsDTO
import java.util.Locale
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class PayworksBackendApi @Inject constructor(
    private val serviceWrapper: javax.inject.Provider<HttpServiceWrapper>,
    private val deviceInformation: DeviceInformation,
) : SdkBackendApi {

    /**
     * Sends executeTransaction as the POST body for session transactionId and suspends until the
     * HTTP listener answers; a listener failure surfaces here as a thrown BackendException.
     */
    override suspend fun executeTransaction(
        credentials: MerchantCredentials,
        transactionId: String,
        executeTransaction: ExecuteTransactionRequest
    ): ExecuteTransactionResponseWrapper {
        // With transactionId "abc", the path becomes v2/transactionSessions/abc/payment? followed
        // by the formatted receipt query.
        val params = listOf(
            transactionId,
            QueryParametersFormatter().format(ReceiptParameters(Locale.getDefault(), 3))
        )
        // Map plus map keeps the right-hand entry when keys clash, so an authorization header
        // would replace a common header of the same name; the key sets built here do not overlap.
        val headers = commonHeaders(credentials.providerMode) + credentials.authorizationHeaders()
        // Throws IllegalStateException for MOCK credentials before the service is fetched or
        // anything is sent.
        rejectMock(PATH_EXECUTE_TRANSACTION, credentials.providerMode)
        val service = serviceWrapper.get()
        val url = PATH_EXECUTE_TRANSACTION.buildUrl(credentials, params)
        // suspendCoroutine hands the continuation to the listener, so exactly one of the two
        // callbacks must fire, and only once: resuming twice throws IllegalStateException, and
        // never resuming leaves the caller suspended.
        val response = suspendCoroutine<ExecuteTransactionResponseWrapper> { continuation ->
            service.sendRequest(
                HttpServiceWrapper.HttpMethod.POST,
                url,
                ExecuteTransactionResponseWrapper::class.java,
                object : HttpServiceListener<ExecuteTransactionResponseWrapper> {
                    // Logs the failing URL and error, then resumes with a BackendException
                    // carrying the MposError's exception and error type; both are null when error
                    // is null.
                    override fun onHTTPServiceFailure(service: ServiceBase?, error: MposError?) {
                        logError(
                            "IHTTPServiceWrapper",
                            "Error response for url: $url $error"
                        )
                        continuation.resumeWithException(
                            BackendException(
                                cause = error?.exception,
                                errorType = error?.errorType
                            )
                        )
                    }

                    override fun onHTTPServiceSuccess(service: ServiceBase?, response: ExecuteTransactionResponseWrapper?) {
                        // Resumes with the parsed body, which becomes the return value of
                        // executeTransaction.
                        continuation.resume(response as ExecuteTransactionResponseWrapper)
                    }
                },
                headers,
                executeTransaction,
            )
        }
        return response
    }

    /**
     * Follows the same flow as executeTransaction but against the session's finalize endpoint; a
     * null finalizeTransaction is passed to sendRequest unchanged as the body.
     */
    override suspend fun finalizeTransaction(
        credentials: MerchantCredentials,
        transactionId: String,
        finalizeTransaction: FinalizeTransactionRequest?
    ): ExecuteTransactionResponseWrapper {
        // These fill PATH_FINALIZE_TRANSACTION in order: the session id goes into the path and the
        // formatted query string goes after '?'.
        val params = listOf(
            transactionId,
            QueryParametersFormatter().format(ReceiptParameters(Locale.getDefault(), 3))
        )
        val headers = commonHeaders(credentials.providerMode) + credentials.authorizationHeaders()

        rejectMock(PATH_FINALIZE_TRANSACTION, credentials.providerMode)

        val service = serviceWrapper.get()
        val url = PATH_FINALIZE_TRANSACTION.buildUrl(credentials, params)
        // Failure and success handling match executeTransaction: a BackendException on failure and
        // the response wrapper on success.
        val response = suspendCoroutine<ExecuteTransactionResponseWrapper> { continuation ->
            service.sendRequest(
                HttpServiceWrapper.HttpMethod.POST,
                url,
                ExecuteTransactionResponseWrapper::class.java,
                object : HttpServiceListener<ExecuteTransactionResponseWrapper> {
                    override fun onHTTPServiceFailure(service: ServiceBase?, error: MposError?) {
                        logError(
                            "IHTTPServiceWrapper",
                            "Error response for url: $url $error"
                        )
                        continuation.resumeWithException(
                            BackendException(
                                cause = error?.exception,
                                errorType = error?.errorType
                            )
                        )
                    }

                    override fun onHTTPServiceSuccess(service: ServiceBase?, response: ExecuteTransactionResponseWrapper?) {
                        continuation.resume(response as ExecuteTransactionResponseWrapper)
                    }
                },
                headers,
                finalizeTransaction,
            )
        }
        return response
    }

    /**
     * Posts metrics as the body and suspends until the call completes; it returns nothing on
     * success and throws BackendException on failure.
     */
    override suspend fun postMetrics(metrics: BackendMetricsDTO, credentials: MerchantCredentials) {
        val headers = commonHeaders(credentials.providerMode) + credentials.authorizationHeaders()
        // PATH_POST_METRICS has no placeholders, so the empty list leaves the template unchanged.
        val params = emptyList<Any?>()

        rejectMock(PATH_POST_METRICS, credentials.providerMode)
        val service = serviceWrapper.get()
        val url = PATH_POST_METRICS.buildUrl(credentials, params)
        suspendCoroutine<Unit> { continuation ->
            service.sendRequest(
                HttpServiceWrapper.HttpMethod.POST,
                url,
                BackendMetricsDTO::class.java,
                object : HttpServiceListener<BackendMetricsDTO> {
                    override fun onHTTPServiceFailure(service: ServiceBase?, error: MposError?) {
                        logError(
                            "IHTTPServiceWrapper",
                            "Error response for url: $url $error"
                        )
                        continuation.resumeWithException(
                            BackendException(
                                cause = error?.exception,
                                errorType = error?.errorType
                            )
                        )
                    }

                    override fun onHTTPServiceSuccess(service: ServiceBase?, response: BackendMetricsDTO?) {
                        // BackendMetricsDTO serves only as the response class; the body that comes
                        // back is dropped, and the coroutine resumes with Unit once the call
                        // succeeds.
                        continuation.resume(Unit)
                    }
                },
                headers,
                metrics,
            )
        }
    }

    /**
     * Opens a transaction session for the merchant. It is the only call that also sends reader
     * headers and puts merchantId, rather than a session id, into the path.
     */
    override suspend fun registerTransaction(
        credentials: MerchantCredentials,
        readerInfo: ReaderInfo,
        registerTransaction: RegisterTransactionRequest
    ): RegisterTransactionResponseWrapper {
        val headers = commonHeaders(credentials.providerMode) +
                credentials.authorizationHeaders() +
                readerInfo.readerHeaders()
        // Fills the single %s of PATH_REGISTER_TRANSACTION: merchantId "m1" gives
        // v2/merchants/m1/transactionSessions after the base URL.
        val params = listOf(credentials.merchantId)

        rejectMock(PATH_REGISTER_TRANSACTION, credentials.providerMode)

        val service = serviceWrapper.get()
        val url = PATH_REGISTER_TRANSACTION.buildUrl(credentials, params)
        val response = suspendCoroutine<RegisterTransactionResponseWrapper> { continuation ->
            service.sendRequest(
                HttpServiceWrapper.HttpMethod.POST,
                url,
                RegisterTransactionResponseWrapper::class.java,
                object : HttpServiceListener<RegisterTransactionResponseWrapper> {
                    override fun onHTTPServiceFailure(service: ServiceBase?, error: MposError?) {
                        logError(
                            "IHTTPServiceWrapper",
                            "Error response for url: $url $error"
                        )
                        continuation.resumeWithException(
                            BackendException(
                                cause = error?.exception,
                                errorType = error?.errorType
                            )
                        )
                    }

                    override fun onHTTPServiceSuccess(service: ServiceBase?, response: RegisterTransactionResponseWrapper?) {
                        continuation.resume(response as RegisterTransactionResponseWrapper)
                    }
                },
                headers,
                registerTransaction,
            )
        }
        return response
    }

    /**
     * Fetches feature toggles with a GET and no body, reporting through callbacks instead of
     * suspending; rejectMock's exception is thrown to the caller directly rather than routed to
     * error.
     */
    override fun syncFeatureToggles(
        credentials: MerchantCredentials,
        callback: (SdkStartupResponseWrapper) -> Unit,
        error: () -> Unit
    ) {
        val headers = commonHeaders(credentials.providerMode) +
                credentials.authorizationHeaders()
        val params = emptyList<Any?>()

        rejectMock(PATH_SDK_STARTUP, credentials.providerMode)

        // Takes a wrapper from the provider and sends at once; the result arrives only through the
        // listener below.
        serviceWrapper.get().sendRequest(
            HttpServiceWrapper.HttpMethod.GET,
            PATH_SDK_STARTUP.buildUrl(credentials, params),
            SdkStartupResponseWrapper::class.java,
            object : HttpServiceListener<SdkStartupResponseWrapper> {
                // Logs the path template rather than the full URL, then calls error with no
                // details, so the MposError is not passed on.
                override fun onHTTPServiceFailure(service: ServiceBase?, m: MposError?) {
                    logError(
                        "PayworksBackendApi",
                        "Error response for url: $PATH_SDK_STARTUP $m"
                    )
                    error.invoke()
                }

                // Hands the parsed startup response to callback.
                override fun onHTTPServiceSuccess(service: ServiceBase?, o: SdkStartupResponseWrapper) {
                    callback.invoke(o as SdkStartupResponseWrapper)
                }
            },
            headers,
            null,
        )
    }

    /**
     * Voids the session's transaction with a POST that carries the same receipt query as execute
     * and finalize; a null request is sent as a null body.
     */
    override suspend fun voidTransaction(
        credentials: MerchantCredentials,
        transactionId: String,
        request: VoidTransactionRequest?
    ): VoidTransactionResponseWrapper {
        // For transactionId "t9", the path part reads v2/transactionSessions/t9/void? followed by
        // the formatted query.
        val params = listOf(
            transactionId,
            QueryParametersFormatter().format(ReceiptParameters(Locale.getDefault(), 3))
        )

        val headers = commonHeaders(credentials.providerMode) + credentials.authorizationHeaders()
        rejectMock(PATH_VOID_TRANSACTION, credentials.providerMode)

        val service = serviceWrapper.get()
        val url = PATH_VOID_TRANSACTION.buildUrl(credentials, params)
        // Suspends like executeTransaction, returning a VoidTransactionResponseWrapper on success
        // and throwing a BackendException on failure.
        val response = suspendCoroutine<VoidTransactionResponseWrapper> { continuation ->
            service.sendRequest(
                HttpServiceWrapper.HttpMethod.POST,
                url,
                VoidTransactionResponseWrapper::class.java,
                object : HttpServiceListener<VoidTransactionResponseWrapper> {
                    override fun onHTTPServiceFailure(service: ServiceBase?, error: MposError?) {
                        logError(
                            "IHTTPServiceWrapper",
                            "Error response for url: $url $error"
                        )
                        continuation.resumeWithException(
                            BackendException(
                                cause = error?.exception,
                                errorType = error?.errorType
                            )
                        )
                    }

                    override fun onHTTPServiceSuccess(service: ServiceBase?, response: VoidTransactionResponseWrapper?) {
                        continuation.resume(response as VoidTransactionResponseWrapper)
                    }
                },
                headers,
                request,
            )
        }
        return response
    }

    // creates a full backend url
    private fun String.buildUrl(credentials: MerchantCredentials, params: List<Any?>): String {
        // Substitutes params into this template with String.format; too few params for the %s
        // slots throws MissingFormatArgumentException, while surplus params are ignored.
        val format = String.format(this, *params.toTypedArray())
        // Plain concatenation inserts no separator, so any slash between the base URL and the
        // relative path has to come from getBaseUrl's value.
        return "${credentials.providerMode.getBaseUrl()}$format"
    }

    /**
     * Builds the Authorization header, which carries the merchant identifier and secret key from
     * these credentials in a single comma-separated value.
     */
    private fun MerchantCredentials.authorizationHeaders(): Map<String, String> {
        return mapOf(
            "Authorization" to "payworks-merchantIdentifier merchantIdentifier=${this.merchantId},merchantSecretKey=${this.merchantSecret}"
        )
    }

    /**
     * Describes the reader in a Reader-Agent header of semicolon-terminated key:value pairs and
     * repeats its serial number in a separate header.
     */
    private fun ReaderInfo.readerHeaders(): Map<String, String> {
        return mapOf(
            "Reader-Agent" to "model:$model;softwareVersion:$softwareVersion;firmwareVersion:$firmwareVersion;serialNumber:$serialNumber;",
            "X-Accessory-Serial-Number" to serialNumber
        )
    }

    /**
     * Builds the headers sent on every request: a JSON Accept, a User-Agent made from the SDK
     * version, device identifier, provider mode, operating system and deviceInformation.version,
     * and the SDK build.
     */
    private fun commonHeaders(providerMode: ProviderMode): Map<String, String> {
        return mapOf(
            "Accept" to "application/json",
            "User-Agent" to "payworks.mpos.android/${deviceInformation.sdkInformation.version} (client: ${deviceInformation.deviceIdentifier}, mode: $providerMode, os: ${deviceInformation.operatingSystem}, version: ${deviceInformation.version})",
            "X-Sdk-Build" to deviceInformation.sdkInformation.build
        )
    }

    /**
     * Guards every endpoint: MOCK mode fails fast with an IllegalStateException naming the path,
     * while UNKNOWN and all other modes pass.
     */
    private fun rejectMock(
        path: String,
        providerMode: ProviderMode
    ) {
        check(providerMode != ProviderMode.MOCK) {
            "Could not send request to '$path' endpoint since MOCK is not supported"
        }
    }

    private companion object {
        /**
         * Each template needs exactly as many params as it has %s placeholders: this one takes two
         * (session id and query string), finalize and void take two each, register takes one,
         * and metrics and startup take none.
         */
        const val PATH_EXECUTE_TRANSACTION = "v2/transactionSessions/%s/payment?%s"
        /**
         * Paths are relative; buildUrl prefixes the base URL for the credentials' provider mode.
         */
        const val PATH_FINALIZE_TRANSACTION = "v2/transactionSessions/%s/finalize?%s"
        const val PATH_POST_METRICS = "v2.1/metrics"
        const val PATH_REGISTER_TRANSACTION = "v2/merchants/%s/transactionSessions"
        /**
         * The only template sent with GET, by syncFeatureToggles; all the others are sent with
         * POST.
         */
        const val PATH_SDK_STARTUP = "v1/sdk-configuration/feature-toggles"
        const val PATH_VOID_TRANSACTION = "v2/transactionSessions/%s/void?%s"
    }
}
