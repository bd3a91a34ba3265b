/*
 * Holds the HTTP constants and the two logging interceptor factories that provideOkHttpClient adds
 * to every client.
 */
@file:JvmName("HttpServiceWrapperModuleKt")

package io.mpos.shared.provider.di.module

import io.mpos.core.common.obfuscated.HttpLoggingInterceptor
import io.mpos.logger.logInfo

/**
 * Logged request bodies are capped at 32768 bytes, and response bodies at four times that, 131072
 * bytes.
 */
private const val MAX_LOGGED_REQUEST_SIZE = 1024 * 32
private const val MAX_LOGGED_RESPONSE_SIZE = 1024 * 32 * 4
/**
 * Both timeouts are in seconds, since createHttpClient passes TimeUnit.SECONDS.
 */
internal const val CONNECT_TIMEOUT = 10L
internal const val READ_WRITE_TIMEOUT = 30L

internal const val MAX_CACHE_SIZE: Long = 1024 * 1024
internal const val TAG = "OkHttpWrapper"

internal fun createDebugHttpLoggerInterceptor(): HttpLoggingInterceptor =
    HttpLoggingInterceptor(
        logger =
            object : HttpLoggingInterceptor.HttpLogger {
                override fun log(message: String) {
                }
            },
        maxLoggedRequestSize = MAX_LOGGED_REQUEST_SIZE,
        maxLoggedResponseSize = MAX_LOGGED_RESPONSE_SIZE,
    ).apply {
        // BODY level includes full bodies, with the Authorization header value redacted.
        httpLogLevel = HttpLoggingInterceptor.HttpLogLevel.BODY
        redactHeader("Authorization")
    }

internal fun createReleaseHttpLoggerInterceptor(): HttpLoggingInterceptor =
    HttpLoggingInterceptor(
        logger = object : HttpLoggingInterceptor.HttpLogger {
            override fun log(message: String) {
                logInfo(
                    tag = TAG,
                    message = message,
                )
            }
        },
        maxLoggedRequestSize = MAX_LOGGED_REQUEST_SIZE,
        maxLoggedResponseSize = MAX_LOGGED_RESPONSE_SIZE,
    ).apply {
        // Messages at BASIC level are forwarded to logInfo under TAG.
        httpLogLevel = HttpLoggingInterceptor.HttpLogLevel.BASIC
    }
