/*
 * Times each HTTP call made through OkHttp with the given Profiler. A measurement begins before
 * the request goes down the chain and ends after the response arrives. It ends as an error when
 * the status is outside 200..299.
 */
package io.mpos.core.common.obfuscated

import io.mpos.shared.helper.Profiler
import okhttp3.Interceptor
import okhttp3.Response

class ProfilingInterceptor(private val profiler: Profiler) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val ip = chain.connection()?.socket()?.inetAddress?.hostAddress ?: "UNKNOWN"
        // Only the scheme word is logged, and any Authorization value not starting with Bearer is
        // reported as Basic.
        val auth = request.header("Authorization")?.let { if (it.startsWith("Bearer")) "Bearer" else "Basic" } ?: "None"
        val beginMessage = "${request.method} '${request.url}' ip=$ip auth=$auth"
        profiler.beginMeasurement(Profiler.Category.HTTP, beginMessage)
        val response = chain.proceed(request)
        val endMessage = "${request.method} '${request.url}' (${response.code}) ip=$ip auth=$auth"
        if (response.isSuccessful) {
            profiler.endMeasurement(Profiler.Category.HTTP, endMessage)
        } else {
            profiler.endMeasurementWithError(Profiler.Category.HTTP, "error=${response.message}", endMessage)
        }
        return response
    }

    companion object {
    }
}
