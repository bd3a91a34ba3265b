// Stand-in (stubs/): configuration of the live-logging library, an outside library this build lacks.
package livelogging

/**
 * Every value is read through a function each time it is needed, so later changes apply.
 */
class LiveLoggerConfig(
    val thresholdCheckIntervalMs: () -> Long,
    val threshold: () -> Int,
    val batchSize: () -> Int,
    val additionalHeaders: () -> LiveLoggerBuilder.Header?,
    val apiBaseUrl: () -> String?,
    val httpClient: () -> HttpClient?,
)
