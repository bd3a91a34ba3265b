// Stand-in (stubs/): HTTP client of the live-logging library, an outside library this build lacks.
package livelogging

/**
 * Sends one request body to a URL with the given headers; returns whether the server accepted it.
 */
fun interface HttpClient {
    suspend fun post(url: String, headers: List<LiveLoggerBuilder.Header>, body: String): Boolean
}
