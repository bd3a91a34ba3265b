/*
 * Builds the SDK's HTTP stack: an OkHttpClient with a disk cache, fixed timeouts, a connection
 * policy of TLS 1.2 or cleartext, and a socket factory from SslConfigProvider. The client is
 * wrapped in a singleton HttpServiceWrapper, which is swapped for a failure service when
 * construction throws a key, certificate or I/O error. Application interceptors are an open list,
 * empty by default, followed by the JWT interceptor and two logging interceptors, and a profiling
 * interceptor runs at the network level. The backend API routes between the Payworks API and a
 * mock API.
 */
package io.mpos.shared.provider.di.module

import okhttp3.Cache
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion
import dagger.Module
import dagger.Provides
import io.mpos.backend.api.SdkBackendApi
import io.mpos.core.common.obfuscated.HttpServiceWrapper
import io.mpos.core.common.obfuscated.MockBackendApi
import io.mpos.core.common.obfuscated.OkHttpServiceWrapper
import io.mpos.core.common.obfuscated.PayworksBackendApi
import io.mpos.core.common.obfuscated.PinningFailureHttpService
import io.mpos.core.common.obfuscated.ProfilingInterceptor
import io.mpos.core.common.obfuscated.RoutingBackendApi
import io.mpos.core.common.obfuscated.SslConfigProvider
import io.mpos.logger.logError
import io.mpos.shared.helper.AssetsHandler
import io.mpos.shared.helper.Profiler
import io.mpos.shared.helper.SdkBuildType
import io.mpos.shared.processors.payworks.services.response.backendObjectMapper
import java.io.File
import java.io.IOException
import java.security.KeyManagementException
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.cert.CertificateException
import java.util.concurrent.TimeUnit
import javax.inject.Named
import javax.inject.Singleton
import okhttp3.Interceptor

@Module
internal open class HttpServiceWrapperModule {
    @Singleton
    @Provides
    open fun httpServiceWrapper(
        sdkBuildType: SdkBuildType,
        okHttpClient: OkHttpClient,
    ): HttpServiceWrapper =
        runCatching {
            OkHttpServiceWrapper(
                okHttpClient,
                backendObjectMapper,
            )
        }
            .getOrElse { exception ->
                when (exception) {
                    is KeyStoreException,
                    is CertificateException,
                    is IOException,
                    is KeyManagementException,
                    is NoSuchAlgorithmException -> {
                        logError(TAG, "SSL pinning failed: ${exception.message}", exception)
                        // The cast cannot fail, because every matched type is a subclass of
                        // Exception.
                        PinningFailureHttpService(exception as Exception)
                    }

                    else -> throw exception
                }
            }

    /**
     * This method is open and returns an empty list, so a subclass can supply extra application
     * interceptors. Those run ahead of the JWT and logging interceptors.
     */
    @Provides
    @Singleton
    open fun interceptors(): List<Interceptor> =
        listOf()

    @Provides
    @Singleton
    internal fun provideBackendApi(payworksBackendApi: PayworksBackendApi): SdkBackendApi =
        RoutingBackendApi(
            backendApi = payworksBackendApi,
            mockApi = MockBackendApi(),
        )

    @Singleton
    @Provides
    fun provideOkHttpClient(
        interceptors: List<@JvmSuppressWildcards Interceptor>,
        profiler: Profiler,
        @Named jwtAuthenticationInterceptor: Interceptor,
        assetsHandler: AssetsHandler
    ): OkHttpClient =
        createHttpClient(
            interceptors = interceptors +
                jwtAuthenticationInterceptor +
                createDebugHttpLoggerInterceptor() +
                createReleaseHttpLoggerInterceptor(),
            profiler = profiler,
        )

    companion object {
        // Timeouts are in seconds: connect 10, read and write 30 each, and a whole-call limit of
        // CONNECT_TIMEOUT times 7, which is 70. The response cache is capped at MAX_CACHE_SIZE,
        // 1048576 bytes.
        fun createHttpClient(interceptors: List<Interceptor>, profiler: Profiler): OkHttpClient =
            OkHttpClient
                .Builder()
                .cache(Cache(File("/cacheDir"), MAX_CACHE_SIZE))
                .addNetworkInterceptor(ProfilingInterceptor(profiler))
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(READ_WRITE_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(READ_WRITE_TIMEOUT, TimeUnit.SECONDS)
                .callTimeout(CONNECT_TIMEOUT * 7, TimeUnit.SECONDS)
                .run {
                    // Application interceptors are added in list order. The ProfilingInterceptor
                    // added above is a network interceptor, so OkHttp calls it after all of them,
                    // once for each network request.
                    interceptors.forEach { addInterceptor(it) }
                    // Returning the builder lets the chain continue; the value addInterceptor
                    // returns is not used.
                    this
                }.connectionSpecs(
                    listOf(
                        ConnectionSpec
                            .Builder(ConnectionSpec.MODERN_TLS)
                            .tlsVersions(TlsVersion.TLS_1_2)
                            .build(),
                        ConnectionSpec.CLEARTEXT,
                    ),
                )
                .run {
                    // The connection specs above allow only TLS 1.2 with MODERN_TLS ciphers, or
                    // unencrypted cleartext. The socket factory and trust manager below come from
                    // one holder, so they stay paired.
                    val sslHolder = SslConfigProvider.createSslHolder()
                    this.sslSocketFactory(
                        sslHolder.sslSocketFactory,
                        sslHolder.trustManager,
                    )
                }.build()
    }
}
