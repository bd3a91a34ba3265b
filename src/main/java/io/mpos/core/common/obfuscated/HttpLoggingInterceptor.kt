/*
 * OkHttp interceptor: intercept reads the level once, logs the request, forwards it through the
 * chain, then logs the response with its duration. The redacted-header set is shared by
 * redactHeader and every request, guarded by locking on the set itself.
 */
package io.mpos.core.common.obfuscated

import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer

/**
 * Writes each request and response to [logger], in as much detail as [httpLogLevel] asks for.
 * Bodies longer than the given sizes are cut, and the values of redacted headers are replaced.
 */
class HttpLoggingInterceptor(
    private val logger: HttpLogger,
    private val maxLoggedRequestSize: Int,
    private val maxLoggedResponseSize: Int,
) : Interceptor {

    fun interface HttpLogger {
        fun log(message: String)
    }

    /**
     * Order matters: intercept compares levels with >=, so HEADERS also logs all that BASIC does.
     */
    enum class HttpLogLevel { NONE, BASIC, HEADERS, BODY }

    @Volatile
    var httpLogLevel: HttpLogLevel = HttpLogLevel.NONE

    private val redactedHeaders = mutableSetOf<String>()

    /**
     * Names are lowercased here and in logHeaders, so "Authorization" and "authorization" match
     * the same header.
     */
    fun redactHeader(name: String) {
        synchronized(redactedHeaders) { redactedHeaders.add(name.lowercase()) }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val level = httpLogLevel
        val request = chain.request()
        if (level == HttpLogLevel.NONE) return chain.proceed(request)

        logger.log("--> ${request.method} ${request.url}")
        if (level >= HttpLogLevel.HEADERS) logHeaders(request.headers)
        if (level == HttpLogLevel.BODY) {
            request.body?.let { body ->
                val buffer = Buffer()
                body.writeTo(buffer)
                // The whole body is read into memory, then cut to maxLoggedRequestSize characters:
                // 10 turns "abcdefghijklmnop" into "abcdefghij".
                logger.log(buffer.readUtf8().take(maxLoggedRequestSize))
            }
        }

        val startNs = System.nanoTime()
        val response = chain.proceed(request)
        // Integer division drops the fraction: 1,999,999 ns logs as 1ms.
        val tookMs = (System.nanoTime() - startNs) / 1_000_000
        logger.log("<-- ${response.code} ${response.message} ${response.request.url} (${tookMs}ms)")
        if (level >= HttpLogLevel.HEADERS) logHeaders(response.headers)
        if (level == HttpLogLevel.BODY) {
            // peekBody leaves the body unread for the caller.
            logger.log(response.peekBody(maxLoggedResponseSize.toLong()).string())
        }
        return response
    }

    private fun logHeaders(headers: Headers) {
        // A copy is taken under the lock, so headers are logged without holding it while
        // redactHeader may add names.
        val redacted = synchronized(redactedHeaders) { redactedHeaders.toSet() }
        for (index in 0 until headers.size) {
            val name = headers.name(index)
            val value = if (name.lowercase() in redacted) "██" else headers.value(index)
            logger.log("$name: $value")
        }
    }
}
