/*
 * Adds OpenTelemetry HTTP tracing to an OkHttp client builder when a remote config flag allows it.
 * One telemetry object is built lazily from the optional SDK with the custom attributes extractor,
 * and each builder that is configured gets its interceptor appended plus the network span
 * interceptor at index zero.
 */
package com.fenvevo.base.analytics.observability.exporters.otel

import com.fenvevo.analyticskit.RemoteConfig
import io.opentelemetry.instrumentation.okhttp.v3_0.OkHttpTelemetry
import io.opentelemetry.sdk.OpenTelemetrySdk
import javax.inject.Inject
import okhttp3.OkHttpClient

internal class OtelOkhttpFactoryImpl @Inject constructor(
    private val otelHttpCustomAttributesExtractor: OtelHttpCustomAttributesExtractor,
    private val remoteConfig: RemoteConfig,
    private val openTelemetrySdk: OpenTelemetrySdk?,
    private val networkTracingSpanInterceptor: NetworkTracingSpanInterceptor,
) : OtelOkhttpFactory {
    /**
     * Null when no SDK is injected, which makes configuration a no-op; otherwise built on first
     * use and shared by every client.
     */
    private val okHttpTelemetry: OkHttpTelemetry? by lazy {
        openTelemetrySdk?.let {
            OkHttpTelemetry.builder(it)
                .addAttributesExtractor(otelHttpCustomAttributesExtractor)
                .build()
        }
    }

    override fun configureOtelInterceptor(builder: OkHttpClient.Builder) {
        // The flag is read on each call, so only builders configured while it is true get tracing.
        if (remoteConfig.boolForIdentifier(OTEL_HTTP_TRACING_IS_ENABLED)) {
            okHttpTelemetry?.let { telemetry ->
                builder.addInterceptor(
                    telemetry.newInterceptor(),
                )
                // Our span interceptor is placed ahead of all other interceptors
                builder.interceptors().add(0, networkTracingSpanInterceptor)
            }
        }
    }
}

internal const val OTEL_HTTP_TRACING_IS_ENABLED = "open_telemetry_enabled"
